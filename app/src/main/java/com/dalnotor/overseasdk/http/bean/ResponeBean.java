/*
 * Gson fills both fields and ignores any other keys of the answer.
 */
package com.dalnotor.overseasdk.http.bean;

/** Plain server answer: code and message only. */
public class ResponeBean {
    public int code;
    public String message;
}
