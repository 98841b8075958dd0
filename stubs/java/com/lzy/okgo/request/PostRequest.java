// Stand-in for OkGo 3's PostRequest: params go into an application/x-www-form-urlencoded body.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import java.util.Map;

import okhttp3.FormBody;

public class PostRequest<T> extends Request<T, PostRequest<T>> {
    public PostRequest(String url) {
        super(url, "POST");
    }

    @Override
    protected okhttp3.Request.Builder newRequestBuilder() {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : sentParams().entrySet()) {
            form.add(e.getKey(), e.getValue());
        }
        return new okhttp3.Request.Builder().url(url).post(form.build());
    }
}
