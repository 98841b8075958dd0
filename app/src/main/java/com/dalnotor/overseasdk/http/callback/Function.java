/*
 * Single no-argument, no-result callback, usable as a lambda target.
 */
package com.dalnotor.overseasdk.http.callback;

public interface Function {
    void fun();
}
