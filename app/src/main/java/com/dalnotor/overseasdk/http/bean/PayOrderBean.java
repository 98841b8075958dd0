/*
 * Gson fills the public fields; fs_number keeps its JSON key name under default mapping.
 */
package com.dalnotor.overseasdk.http.bean;

/** Order creation answer: the server's order number. */
public class PayOrderBean {
    public int code;
    public String message;
    public DataBean data;

    public static class DataBean {
        public String fs_number;
    }
}
