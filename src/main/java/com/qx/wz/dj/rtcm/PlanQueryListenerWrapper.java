/*
 * Delivers plan lists posted with sendData to a QxRtcmPlanQueryListener on the Looper given at
 * construction.
 */
package com.qx.wz.dj.rtcm;

import android.os.Looper;

import java.util.List;

public class PlanQueryListenerWrapper extends ListenerBase<QxRtcmPlanQueryListener,List<QxRtcmPlan>> {
    @Override
    protected void onDataChanged(List<QxRtcmPlan> qxRtcmPlans) {
        super.onDataChanged(qxRtcmPlans);
        // Runs on that Looper's thread.
        mListener.onRtcmPlanQueryChanged(qxRtcmPlans);
    }

    public PlanQueryListenerWrapper(QxRtcmPlanQueryListener listener, Looper looper) {
        super(listener, looper);
    }
}
