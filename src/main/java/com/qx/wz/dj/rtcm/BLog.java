/*
 * Forwards debug messages, and error messages with their throwable, to android.util.Log under the
 * given tag.
 */
package com.qx.wz.dj.rtcm;

import android.util.Log;

public final class BLog {
    private BLog() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(Throwable throwable, String tag, String message) {
        Log.e(tag, message, throwable);
    }
}
