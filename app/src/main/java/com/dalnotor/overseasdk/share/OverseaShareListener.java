package com.dalnotor.overseasdk.share;

/**
 * Told about the outcome of a share.
 */
public interface OverseaShareListener {
    void shareSuccess(ShareType type, FacebookShareResult result);

    void shareCancel();

    void shareError(String msg);
}
