/*
 * MainActivity answers paySuccess by calling the page's paySuccess handler with an empty string.
 */
package com.dalnotor.overseasdk.http.callback;

/**
 * Told when a purchase has been delivered by the server.
 */
public interface OverseaPayListener {
    void paySuccess();
}
