/*
 * Static helpers for header text escaping, a touch-outside-EditText test and the MD5 pay
 * signature.
 */
package com.dalnotor.overseasdk.utils;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class CommonUtils {

    /**
     * Writes every char above 0x7F as a backslash-u escape (four hex digits), so the text is a plain ASCII
     * header value.
     */
    public static String toUnicode(String str, String charset) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Each UTF-16 unit is checked alone: é (0xE9) becomes backslash-u 00E9 with uppercase
            // hex, and a character beyond the BMP becomes two escapes, one per surrogate.
            if (c > 0x7F) {
                sb.append(String.format("\\u%04X", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * True when v is an EditText and the touch lies outside its on-screen bounds.
     */
    public static boolean isShouldHideKeyboard(View v, MotionEvent ev) {
        if (!(v instanceof EditText)) {
            return false;
        }
        int[] location = new int[2];
        // getRawX/getRawY are screen coordinates, matching getLocationOnScreen, so parent offsets
        // and scrolling do not matter.
        v.getLocationOnScreen(location);
        float x = ev.getRawX();
        float y = ev.getRawY();
        // Right and bottom edges are exclusive: at x 100 with width 50, x 149 is inside and 150
        // outside.
        boolean inside = x >= location[0] && x < location[0] + v.getWidth()
                && y >= location[1] && y < location[1] + v.getHeight();
        return !inside;
    }

    /**
     * Lowercase hex MD5 (UTF-8) of "key=value" pairs sorted by key, null values skipped, joined by "&".
     */
    public static String encryptPaySign(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts keys by String order, uppercase before lowercase, and throws on a null
        // key; e.g. {b=2, A=1, a=null} gives A=1&b=2.
        for (Map.Entry<String, String> entry : new TreeMap<>(map).entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff makes the byte unsigned so each prints as two hex digits, e.g. -1 gives
                // ff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
