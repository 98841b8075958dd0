package com.dalnotor.overseasdk.share;

/**
 * Result of a Facebook share, a single string value.
 */
public class FacebookShareResult {
    private final String result;

    public FacebookShareResult(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
