/*
 * Receives the list of plans that answers a plan query.
 */
package com.qx.wz.dj.rtcm;

import java.util.List;

public interface QxRtcmPlanQueryListener {
    void onRtcmPlanQueryChanged(List<QxRtcmPlan> plans);
}
