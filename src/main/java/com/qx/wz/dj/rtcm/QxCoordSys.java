package com.qx.wz.dj.rtcm;

/**
 * One coordinate system of a QxCoordSysRsp.
 */
public class QxCoordSys {
}
