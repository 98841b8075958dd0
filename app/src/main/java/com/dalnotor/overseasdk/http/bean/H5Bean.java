/*
 * Gson fills the public fields; MainActivity loads data.url.
 */
package com.dalnotor.overseasdk.http.bean;

/** Game page answer: the URL of the H5 game. */
public class H5Bean {
    public int code;
    public String message;
    public DataBean data;

    public static class DataBean {
        public String url;
    }
}
