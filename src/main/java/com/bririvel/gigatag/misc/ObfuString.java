package com.bririvel.gigatag.misc;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Keeps stored values out of plain sight: encrypt gives a marker followed by the Base64 of the
 * UTF-8 bytes, and decrypt reverses it. A value without the marker (null, "", a caller's plain
 * default) is returned unchanged, so decrypt(encrypt(x)) equals x and defaults pass through.
 */
public class ObfuString {

    private static final String MARKER = "~b64~";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * The key is accepted for the callers' sake; values are not keyed.
     */
    public ObfuString(String key) {
    }

    public String encrypt(String value) {
        if (value == null) {
            return null;
        }
        return MARKER + Base64.encodeToString(value.getBytes(UTF_8), Base64.NO_WRAP);
    }

    public String decrypt(String value) {
        if (value == null || !value.startsWith(MARKER)) {
            return value;
        }
        try {
            return new String(Base64.decode(value.substring(MARKER.length()), Base64.NO_WRAP), UTF_8);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }
}
