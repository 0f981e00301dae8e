/*
 * Delivers RTCM snippets and status codes to a QxRtcmListener on the Looper given at construction.
 */
package com.qx.wz.dj.rtcm;

import android.os.Looper;

public class RtcmListenerWrapper extends ListenerBase<QxRtcmListener,RtcmSnippet> {

    @Override
    protected void onDataChanged(RtcmSnippet rtcmSnippet) {
        super.onDataChanged(rtcmSnippet);
        mListener.onRtcmChanged(rtcmSnippet);
    }

    public RtcmListenerWrapper(QxRtcmListener listener, Looper looper) {
        super(listener, looper);
    }

    @Override
    public void onStatusChanged( int status,String msg) {
        // Overrides without calling super; the base hook does nothing, so nothing is lost.
        mListener.onStatusChanged(status,msg);
    }

}
