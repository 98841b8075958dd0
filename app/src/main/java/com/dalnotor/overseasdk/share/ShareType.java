package com.dalnotor.overseasdk.share;

/**
 * Where a share went.
 */
public enum ShareType {
    Facebook
}
