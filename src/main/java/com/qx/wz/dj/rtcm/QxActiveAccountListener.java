/*
 * Declares one callback carrying an int status and a message string.
 */
package com.qx.wz.dj.rtcm;

public interface QxActiveAccountListener {
    void onActiveAccountChanged(int status, String message);
}
