/*
 * Single no-argument reload hook, usable as a lambda target.
 */
package com.dalnotor.overseasdk.http.callback;

public interface ReloadCallback {
    void reload();
}
