/*
 * Gson fills the public fields; is_new keeps its JSON key name, and MainActivity sends the whole
 * DataBean to the page as JSON.
 */
package com.dalnotor.overseasdk.http.bean;

/** Login / user-info answer. token is not sent by the server; the SDK fills it in from the stored auth header. */
public class LoginResult {
    public int code;
    public String message;
    public DataBean data;

    public static class DataBean {
        public String account;
        public String email;
        public String slug;
        public String token;
        public boolean is_new;
    }
}
