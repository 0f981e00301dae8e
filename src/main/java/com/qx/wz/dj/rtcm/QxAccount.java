/*
 * Plain account record holding device id and type, service type, expiry time, dss and dsk.
 * Ndk.getAccount returns one from native code, and toString prints every field except version.
 */
package com.qx.wz.dj.rtcm;

public class QxAccount {
    /**
     * Has a fixed default and no setter, so Java code cannot change it.
     */
    private String version="2.0.2";
    private String deviceId;
    private String deviceType;
    private String serviceType;
    /**
     * The unit is not fixed by this class; the value is stored and returned exactly as given.
     */
    private long expire_time;
    private String dss;
    private String dsk;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDsk() {
        return dsk;
    }

    public String getDss() {
        return dss;
    }

    public long getExpire_time() {
        return expire_time;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getVersion() {
        return version;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDsk(String dsk) {
        this.dsk = dsk;
    }

    public void setDss(String dss) {
        this.dss = dss;
    }

    public void setExpire_time(long expire_time) {
        this.expire_time = expire_time;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    @Override
    public String toString() {
        // Fields are printed in a different order from their declaration, with dsk before dss.
        return "deviceId:"+deviceId+" deviceType:"+deviceType+" serviceType:"+serviceType+" expire_time:"+expire_time+" dsk:"+dsk+" dss:"+dss;
    }
}
