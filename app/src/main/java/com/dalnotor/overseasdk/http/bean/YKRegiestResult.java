/*
 * Gson fills data.account and data.password, which arrive as plain strings and stay null when
 * absent.
 */
package com.dalnotor.overseasdk.http.bean;

/** Guest account proposal: a fresh account name and password, not yet registered. */
public class YKRegiestResult {
    public int code;
    public String message;
    public DataBean data;

    public static class DataBean {
        public String account;
        public String password;
    }
}
