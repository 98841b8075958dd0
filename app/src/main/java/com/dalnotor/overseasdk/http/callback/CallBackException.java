/*
 * For example, a null message with code 1002 gives ###1002, and Network with code 5 gives
 * Network###5.
 */
package com.dalnotor.overseasdk.http.callback;

/**
 * A server answer with a non-zero code. The message is "msg###code" ("" for no message), which
 * JsonCallBack.onError splits back into the message and the code.
 */
public class CallBackException extends Exception {
    public CallBackException(String msg, int code) {
        super((msg == null ? "" : msg) + "###" + code);
    }
}
