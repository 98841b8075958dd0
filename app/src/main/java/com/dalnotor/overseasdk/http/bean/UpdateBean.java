/*
 * data.isUpdate stays false when the key is absent; data is null when the object is.
 */
package com.dalnotor.overseasdk.http.bean;

/** Version check answer. */
public class UpdateBean {
    public int code;
    public String message;
    public DataBean data;

    public static class DataBean {
        public boolean isUpdate;
    }
}
