/*
 * Receives each RTCM snippet, and each status code with its optional message.
 */
package com.qx.wz.dj.rtcm;

public interface QxRtcmListener {
    void onRtcmChanged(RtcmSnippet rtcmSnippet);

    void onStatusChanged(int status, String message);
}
