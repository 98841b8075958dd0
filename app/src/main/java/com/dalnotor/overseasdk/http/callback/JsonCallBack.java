/*
 * Turns an HTTP reply into a typed result. convertResponse reads the JSON envelope, builds T with
 * Gson when the status is 0 and throws otherwise. OkGo then passes the outcome to onSuccess or
 * onError, which reduce it to the two abstract hooks. onSuccess also stores any returned
 * Authorization header in the SDK preferences, which HttpManager reads for later requests.
 */
package com.dalnotor.overseasdk.http.callback;

import com.google.gson.Gson;
import com.dalnotor.overseasdk.OverseaSdk;
import com.dalnotor.overseasdk.http.constant.Constant;
import com.dalnotor.overseasdk.http.constant.HttpConstant;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.exception.OkGoException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 通用json回调
 */
public abstract class JsonCallBack<T> extends AbsCallback<T> {
    private Class<T> clazz;

    // 解析T的Class类型，用于convertResponse中的Gson转换
    @SuppressWarnings("unchecked")
    public JsonCallBack() {
        // 取得子类的泛型父类，即JsonCallBack<T>
        Type type = getClass().getGenericSuperclass();
        // 取得实际类型参数[JsonCallBack类型参数]数组，因为就一个泛型参数，所以取得第一个位置
        ParameterizedType params = (ParameterizedType) type;
        Type[] typeArgs = params.getActualTypeArguments();

        // Needs a subclass, usually anonymous, that names a concrete class for T, as
        // DEFAULT_JSON_CALLBACK does with ResponeBean; otherwise one of the casts throws
        // ClassCastException.
        clazz = (Class) typeArgs[0];
    }

    @Override
    public T convertResponse(Response response) throws Throwable {
        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            return null;
        }
        // string() consumes the body, so this one copy feeds both the status check and Gson.
        String json = responseBody.string();

        JSONObject jo = new JSONObject(json);
        int status;
        String msg = null;
        // code wins over status when both exist; -1111 means neither exists.
        if (jo.has(HttpConstant.CODEKEY)) {
            status = jo.getInt(HttpConstant.CODEKEY);
        } else if (jo.has(HttpConstant.STATUS_KEY)) {
            status = jo.getInt(HttpConstant.STATUS_KEY);
        } else {
            status = -1111;
        }

        if (jo.has(HttpConstant.MSG_KEY)) {
            msg = jo.getString(HttpConstant.MSG_KEY);
        }

        // E.g. {"code":0,...} becomes T; {"status":401,"message":"x"} throws
        // CallBackException("x", 401); {"message":"x"} alone throws OkGoException("x"). Thrown
        // exceptions reach onError.
        if (status == 0) {
            Gson gson = new Gson();
            if (clazz != null) {
                return gson.fromJson(json, clazz);
            }
        } else if (status == -1111 && msg != null) {
            throw new OkGoException(msg);
        } else {
            throw new CallBackException(msg, status);
        }
        return null;
    }


    @Override
    public void onSuccess(com.lzy.okgo.model.Response<T> response) {
        T t = response.body();
        Headers headers = response.headers();
        if (headers != null) {
            String authorization = headers.get(Constant.KEY_HTTP_AUTH_HEADER);
            if (authorization != null) {
                OverseaSdk.INSTANCE.getPreferences().setUserAuth(authorization);
            }
        }
        // A null result, from an empty body, ends here with neither hook called.
        if (t != null) {
            onCallBackSuccess(t);
        }
    }

    @Override
    public void onError(com.lzy.okgo.model.Response<T> response) {
        super.onError(response);
        Throwable exception = response.getException();

        if (exception != null) {
            String fail = checkFail(exception);
            // A message shaped text###number is split, e.g. "Bad token###401" gives ("Bad token",
            // 401); a non-numeric tail gives -1.
            String[] split = fail.split("###");
            if (split.length > 1) {
                int code = -1;
                try {
                    code = Integer.parseInt(split[1]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                onCallBackError(split[0], code);
            } else {
                onCallBackError(fail, -1);
            }
        }
    }

    public abstract void onCallBackSuccess(T t);

    /**
     * msg is never null; code is -1 unless the message carried ###.
     */
    public abstract void onCallBackError(String msg, int code);

    @Override
    public void onFinish() {
        super.onFinish();
    }

    /**
     * Prefers the cause, so wrapped network errors still get the fixed messages. Other errors
     * return getMessage(), or the exception's name when it has no message.
     */
    private static String checkFail(Throwable throwable) {
        // 获取原生异常
        Throwable tx = throwable.getCause();
        if (tx == null) {
            tx = throwable;
        }
        tx.printStackTrace();
        // These fixed texts contain no ###, so onError reports them with code -1.
        if (tx instanceof SocketTimeoutException) {
            return "网络连接超时，请稍候再试试吧";
        } else if (tx instanceof UnknownHostException) {
            return "主机名: 未知的名称或服务";
        } else if (tx instanceof IllegalStateException) {
            return "网络不给力,请检查网络设置";
        } else {
            return tx.getMessage() != null ? tx.getMessage() : tx.toString();
        }
    }
}
