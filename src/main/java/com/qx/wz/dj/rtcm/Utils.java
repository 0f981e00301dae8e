/*
 * Static helpers: a fallback to the main looper, and a cast that yields a String or null.
 */
package com.qx.wz.dj.rtcm;

import android.os.Looper;

public class Utils {

    public static Looper getCurLooperOrMain(Looper looper) {
        if(looper == null) {
            return Looper.getMainLooper();
        }
        return looper;
    }

    public static String getString(Object object) {
        if(object instanceof String) {
            return (String)object;
        }
        return null;
    }

}
