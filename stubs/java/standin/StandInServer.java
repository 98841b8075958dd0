// Stand-in for the SDK's own game server (HttpConstant.HOST) and the game's H5 page: a small in-memory
// HTTP server on 127.0.0.1. Run the app with -Doversea.sdk.host=<baseUrl()>.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class StandInServer {
    private static final String ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static class Account {
        String name, password, email, slug, roleName, server, level;
    }

    private static class Order {
        String fsNumber, account, googleProductId, purchaseToken;
        boolean verified, delivered;
    }

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final List<String> log = new ArrayList<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>(); // Authorization value -> account name
    private final Map<String, Order> orders = new HashMap<>();
    private final List<String> crashLogs = new ArrayList<>();
    private final List<String> resetMails = new ArrayList<>();
    private final List<Map<String, String>> products = new ArrayList<>();
    private int activations;
    private int counter;
    private long latestVersionCode;

    private StandInServer(int port) throws IOException {
        String[] ids = {"ldxy_gem_60", "ldxy_gem_300", "ldxy_gem_680", "ldxy_gem_1280"};
        for (int i = 0; i < ids.length; i++) {
            Map<String, String> p = new LinkedHashMap<>();
            p.put("game_product_id", String.valueOf(i + 1));
            p.put("google_product_id", ids[i]);
            products.add(p);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static synchronized StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<String> requestLog() {
        return new ArrayList<>(log);
    }

    public synchronized void setLatestVersionCode(long code) {
        latestVersionCode = code;
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.baseUrl());
        System.out.println("run the app with -Doversea.sdk.host=" + s.baseUrl());
        Thread.currentThread().join();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        StringBuilder line = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            line.append(line.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        log.add(method + " " + path + " " + line);
        Account user = accounts.get(sessions.get(ex.getRequestHeaders().getFirst("Authorization")));

        switch (path) {
            case "/v1/activation":
                activations++;
                ok(ex, null);
                return;
            case "/v1/log/crash":
                crashLogs.add(p.get("log"));
                ok(ex, null);
                return;
            case "/v1/user/account": {
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("account", "guest" + String.format("%06d", random.nextInt(1000000)));
                d.put("password", randomString(8));
                ok(ex, d);
                return;
            }
            case "/v1/user": {
                String name = p.get("account"), pwd = p.get("password");
                if (blank(name) || blank(pwd)) {
                    error(ex, 1, "account and password are required");
                } else if (!pwd.equals(p.get("password_confirmation"))) {
                    error(ex, 1, "passwords do not match");
                } else if (accounts.containsKey(name)) {
                    error(ex, 1, "account already exists");
                } else {
                    Account a = newAccount(name, pwd);
                    Map<String, Object> d = new LinkedHashMap<>();
                    d.put("slug", a.slug);
                    send(ex, 200, result(0, "Registration successful", d));
                }
                return;
            }
            case "/v1/login": {
                Account a = accounts.get(p.get("username"));
                if (a == null) {
                    error(ex, 1, "account does not exist");
                } else if (!Objects.equals(a.password, p.get("password"))) {
                    error(ex, 1, "wrong password");
                } else {
                    loggedIn(ex, a, false);
                }
                return;
            }
            case "/v1/login/facebook": {
                String token = p.get("access_token");
                if (blank(token)) {
                    error(ex, 1, "access_token is required");
                    return;
                }
                String name = "fb_" + token.substring(0, Math.min(8, token.length()));
                Account a = accounts.get(name);
                boolean isNew = a == null;
                if (isNew) a = newAccount(name, null);
                loggedIn(ex, a, isNew);
                return;
            }
            case "/v1/logout":
                sessions.remove(ex.getRequestHeaders().getFirst("Authorization"));
                ok(ex, null);
                return;
            case "/v1/info":
                if (user == null) error(ex, 401, "not logged in");
                else ok(ex, loginData(user, false));
                return;
            case "/v1/email/bind": {
                String email = p.get("email");
                if (user == null) {
                    error(ex, 401, "not logged in");
                } else if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    error(ex, 1, "invalid email");
                } else {
                    user.email = email;
                    ok(ex, null);
                }
                return;
            }
            case "/v1/email/reset/password": {
                String email = p.get("email");
                boolean found = false;
                for (Account a : accounts.values()) found |= email != null && email.equals(a.email);
                if (!found) {
                    error(ex, 1, "no account with this email");
                } else {
                    resetMails.add(email);
                    send(ex, 200, result(0, "mail sent", null));
                }
                return;
            }
            case "/v1/reset/user/pwd": {
                Account a = accounts.get(p.get("account"));
                if (a == null || !Objects.equals(a.password, p.get("password"))) {
                    error(ex, 1, "wrong account or password");
                } else if (blank(p.get("password_new"))) {
                    error(ex, 1, "new password is required");
                } else {
                    a.password = p.get("password_new");
                    ok(ex, null);
                }
                return;
            }
            case "/cp/v1/user/auth": {
                boolean found = false;
                for (Account a : accounts.values()) found |= a.slug.equals(p.get("slug"));
                if (found) ok(ex, null);
                else error(ex, 1, "unknown user");
                return;
            }
            case "/v1/role":
            case "/v1/role/level":
                if (user == null) {
                    error(ex, 401, "not logged in");
                } else {
                    user.roleName = p.get("role_name");
                    user.server = p.get("server");
                    if (p.containsKey("level")) user.level = p.get("level");
                    ok(ex, null);
                }
                return;
            case "/v1/game/h5/url": {
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("url", baseUrl() + "game/index.html");
                ok(ex, d);
                return;
            }
            case "/game/index.html": {
                byte[] b = GAME_PAGE.replace("PRODUCTS", gson.toJson(products)).getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
                ex.sendResponseHeaders(200, b.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(b);
                }
                return;
            }
            case "/v1/google/product":
                ok(ex, products);
                return;
            case "/v1/google/jzac":
                createOrder(ex, user, p);
                return;
            case "/v1/google/pay/state": {
                Order o = orders.get(p.get("order_number"));
                if (o == null || !o.googleProductId.equals(p.get("product_id"))) {
                    error(ex, 1, "order not found");
                } else {
                    o.verified = true;
                    o.purchaseToken = p.get("token");
                    ok(ex, null);
                }
                return;
            }
            case "/v1/google/order/state": {
                Order o = orders.get(p.get("order_number"));
                if (o == null || !o.verified || !Objects.equals(o.purchaseToken, p.get("token"))) {
                    error(ex, 1, "order not verified");
                } else if (o.delivered) {
                    error(ex, 1, "already delivered");
                } else {
                    o.delivered = true;
                    ok(ex, null);
                }
                return;
            }
            case "/v1/google/version": {
                String code = p.get("version_code");
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("isUpdate", latestVersionCode > (blank(code) ? 0 : Long.parseLong(code)));
                ok(ex, d);
                return;
            }
            default:
                send(ex, 404, result(404, "not found", null));
        }
    }

    private void createOrder(HttpExchange ex, Account user, Map<String, String> p) throws IOException {
        if (user == null) {
            error(ex, 401, "not logged in");
            return;
        }
        TreeMap<String, String> signed = new TreeMap<>(p);
        signed.remove("sign");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : signed.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        if (!md5(sb.toString()).equals(p.get("sign"))) {
            error(ex, 1, "bad sign");
            return;
        }
        boolean known = false;
        for (Map<String, String> product : products) known |= product.get("google_product_id").equals(p.get("google_product_id"));
        if (!known) {
            error(ex, 1, "unknown google_product_id");
            return;
        }
        Order o = new Order();
        o.fsNumber = "FS" + (++counter);
        o.account = user.name;
        o.googleProductId = p.get("google_product_id");
        orders.put(o.fsNumber, o);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("fs_number", o.fsNumber);
        ok(ex, d);
    }

    private Account newAccount(String name, String password) {
        Account a = new Account();
        a.name = name;
        a.password = password;
        a.slug = "u" + (++counter);
        accounts.put(name, a);
        return a;
    }

    private void loggedIn(HttpExchange ex, Account a, boolean isNew) throws IOException {
        String auth = "Bearer " + randomString(32);
        sessions.put(auth, a.name);
        ex.getResponseHeaders().set("Authorization", auth);
        ok(ex, loginData(a, isNew));
    }

    private static Map<String, Object> loginData(Account a, boolean isNew) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("account", a.name);
        d.put("email", a.email == null ? "" : a.email);
        d.put("slug", a.slug);
        d.put("is_new", isNew);
        return d;
    }

    private static Map<String, Object> result(int code, String message, Object data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("message", message);
        if (data != null) r.put("data", data);
        return r;
    }

    private void ok(HttpExchange ex, Object data) throws IOException {
        send(ex, 200, result(0, "ok", data));
    }

    private void error(HttpExchange ex, int code, String message) throws IOException {
        send(ex, 200, result(code, message, null));
    }

    private void send(HttpExchange ex, int status, Object body) throws IOException {
        byte[] b = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private String randomString(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(ALNUM.charAt(random.nextInt(ALNUM.length())));
        return sb.toString();
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // The game page: the JS side of the WebViewJavascriptBridge plus buttons for the "Android" interface.
    // PRODUCTS is replaced by the product-id list JSON.
    private static final String GAME_PAGE = String.join("\n",
            "<!DOCTYPE html>",
            "<html><head><meta charset=\"utf-8\"><title>LDXY stand-in game</title></head><body>",
            "<h3>LDXY stand-in game</h3>",
            "<button onclick=\"Android.login()\">Login</button>",
            "<button onclick=\"Android.logout()\">Logout</button>",
            "<button onclick=\"pay()\">Pay</button>",
            "<button onclick=\"createRole()\">Create role</button>",
            "<pre id=\"out\"></pre>",
            "<script>",
            "var handlers = {}, callbacks = {}, seq = 0;",
            "function send(msg) { location.href = 'yy://message/' + encodeURIComponent(JSON.stringify(msg)); }",
            "window.WebViewJavascriptBridge = {",
            "  registerHandler: function (name, fn) { handlers[name] = fn; },",
            "  callHandler: function (name, data, cb) {",
            "    var msg = {handlerName: name, data: data};",
            "    if (cb) { msg.callbackId = 'cb_' + (++seq); callbacks[msg.callbackId] = cb; }",
            "    send(msg);",
            "  },",
            "  _handleMessageFromNative: function (json) {",
            "    var m = JSON.parse(json);",
            "    if (m.responseId) { var cb = callbacks[m.responseId]; delete callbacks[m.responseId]; if (cb) cb(m.responseData); return; }",
            "    var fn = handlers[m.handlerName];",
            "    var answer = fn ? fn(m.data) : '';",
            "    if (m.callbackId) send({responseId: m.callbackId, responseData: answer});",
            "  }",
            "};",
            "function show(name) { return function (data) { document.getElementById('out').textContent += name + ': ' + data + '\\n'; return 'ok'; }; }",
            "['setSmartList', 'loginSuccess', 'loginFail', 'logout', 'paySuccess', 'shareResult', 'facebookLoginResult'].forEach(function (n) {",
            "  WebViewJavascriptBridge.registerHandler(n, show(n));",
            "});",
            "function pay() {",
            "  Android.pay(JSON.stringify({gamePrice: '0.99', gamePriceCurrencyCode: 'USD', gameProductId: '1', gameOrderId: 'o' + Date.now(),",
            "    roleName: 'Hero', server: 'S1', productName: '60 gems', callbackUrl: '', extend: ''}));",
            "}",
            "function createRole() { Android.createRole(JSON.stringify({name: 'Hero', server: 'S1'})); }",
            "window.onload = function () { WebViewJavascriptBridge.callHandler('setProductIdList', JSON.stringify(PRODUCTS)); };",
            "</script>",
            "</body></html>");
}
