/*
 * Holds a list of coordinate systems and an int coordSysCurrent, as returned by
 * Ndk.getCoordinateSystem and QxRtcmManger.getCoordinateSystem.
 */
package com.qx.wz.dj.rtcm;

import java.util.List;

public class QxCoordSysRsp {
    private int coordSysCurrent;
    private List<QxCoordSys> qxCoordSysList;

    public int getCoordSysCurrent() {
        return coordSysCurrent;
    }

    public List<QxCoordSys> getQxCoordSysList() {
        return qxCoordSysList;
    }

    public void setCoordSysCurrent(int coordSysCurrent) {
        this.coordSysCurrent = coordSysCurrent;
    }

    public void setQxCoordSysList(List<QxCoordSys> qxCoordSysList) {
        this.qxCoordSysList = qxCoordSysList;
    }

    @Override
    public String toString() {
        if (qxCoordSysList!=null&&qxCoordSysList.size()>0){
            for (QxCoordSys q:qxCoordSysList){
                if (q!=null){
                    q.toString();
                }
            }
        }
        // The text returned is Object's default class name and hash; the element strings do not
        // appear in it.
        return super.toString();
    }
}
