package com.qx.wz.dj.rtcm;

public final class StringUtil {
    private StringUtil() {
    }

    /**
     * Returns the value, or throws IllegalArgumentException with the message when it is null,
     * empty or only whitespace.
     */
    public static String requireNotBlank(String value, String message) {
        if (value == null || value.trim().isEmpty()) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }
}
