/*
 * Gson fills code, message and data.slug; other keys are ignored.
 */
package com.dalnotor.overseasdk.http.bean;

/** Registration answer. */
public class RegiestBackBean {
    public int code;
    public String message;
    public DataBean data;

    public static class DataBean {
        public String slug;
    }
}
