/*
 * Wraps an active-account listener together with a device id and type, and passes status updates,
 * delivered by ListenerBase on the chosen Looper, to the listener's onActiveAccountChanged.
 */
package com.qx.wz.dj.rtcm;

import android.os.Looper;

public class ActiveListenerWrapper extends ListenerBase<QxActiveAccountListener,Object> {
    private String mDeviceId;
    private String mDeviceType;

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public ActiveListenerWrapper(QxActiveAccountListener listener, String deviceId, String deviceType, Looper looper) {
        super(listener, looper);
        mDeviceId=deviceId;
        mDeviceType=deviceType;
    }

    @Override
    protected void onStatusChanged(int status, String message) {
        super.onStatusChanged(status, message);
        // Runs on that Looper's thread, after the base hook, which does nothing.
        mListener.onActiveAccountChanged(status,message);
    }
}
