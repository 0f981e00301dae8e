package com.qx.wz.dj.rtcm;

/**
 * How many times the service's authentication is retried, and the interval between tries.
 */
public class QxRtcmAuthRetryPolicy {
    public int count;
    public int interval;
}
