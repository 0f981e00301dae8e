/*
 * Settings for the RTCM service: context, dss, dsk, device type and device id, plus an optional
 * wrapped RTCM listener. The class has only getters. Values are gathered through Builder, whose
 * setters reject bad input as soon as it arrives. build then checks that the five required values
 * were set before copying them into a new Options. newBuilder copies an existing instance back
 * into a Builder, so a variant can be made without changing the original.
 */
package com.qx.wz.dj.rtcm;

import android.content.Context;
import android.os.Looper;

public final class Options {
    /**
     * 上下文
     */
    private Context mContext;

    public Context getContext() {
        return mContext;
    }

    /**
     * 差分服务地址
     */
    private String mDss;

    public String getDss() {
        return mDss;
    }

    /**
     * 差分服务接入密钥
     */
    private String mDsk;

    public String getDsk() {
        return mDsk;
    }

    /**
     * 设备类型
     */
    private String mDeviceType;

    public String getDeviceType() {
        return mDeviceType;
    }

    /**
     * 差分服务接入设备id
     */
    private String mDeviceId;

    public String getDeviceId() {
        return mDeviceId;
    }

    private Options(Builder builder) {
        mContext = builder.mContext;
        mDss = builder.mDss;
        mDsk = builder.mDsk;
        mDeviceType = builder.mDeviceType;
        mDeviceId = builder.mDeviceId;
        // The listener wrapper is optional; build does not check it, so it may be null.
        mRtcmListenerWrapper = builder.mRtcmListenerWrapper;
    }

    /**
     * Returns a Builder pre-filled from this instance; later changes to that Builder do not affect
     * this Options.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    private RtcmListenerWrapper mRtcmListenerWrapper;

    /**
     * Package-private, so only classes in this package can reach the wrapper.
     */
    RtcmListenerWrapper getRtcmListenerWrapper() {
        return mRtcmListenerWrapper;
    }

    public static class Builder {

        private Context mContext;
        private String mDss;
        private String mDsk;
        private String mDeviceType;
        private String mDeviceId;
        private RtcmListenerWrapper mRtcmListenerWrapper;


        public Builder() {
            // do nothing
        }

        // copy
        public Builder(Options options) {
            this.mContext = options.mContext;
            this.mDss = options.mDss;
            this.mDsk = options.mDsk;
            this.mDeviceType = options.mDeviceType;
            this.mDeviceId = options.mDeviceId;
            this.mRtcmListenerWrapper = options.mRtcmListenerWrapper;
        }

        /**
         * 上下文
         */
        public Builder context(Context context) {
            // Stores the application context rather than the one passed in, so Options does not
            // hold an Activity or other short-lived context.
            this.mContext = ObjectUtil.requireNonNull(context,"context == null").getApplicationContext();
            return this;
        }

        /**
         * 差分服务地址dss
         */
        public Builder dss(String dssIp) {
            // The check runs here, when the value is set, not only in build.
            this.mDss = StringUtil.requireNotBlank(dssIp,"dss is blank");
            return this;
        }

        /**
         * 差分服务接入密钥dsk
         */
        public Builder dsk(String dsk) {
            this.mDsk = StringUtil.requireNotBlank(dsk,"dsk is blank");
            return this;
        }

        /**
         * 设备类型
         */
        public Builder deviceType(String deviceType) {
            this.mDeviceType = StringUtil.requireNotBlank(deviceType,"deviceType is blank");
            return this;
        }

        /**
         * 设备id
         */
        public Builder deviceId(String deviceId) {
            this.mDeviceId = StringUtil.requireNotBlank(deviceId,"deviceId is blank");
            return this;
        }

        /**
         * 差分状态及码流回调
         */
        public Builder rtcmListener(QxRtcmListener listener){
            // Same as the two-argument form with a null Looper.
            rtcmListener(listener,null);
            return this;
        }
        /**
         * 差分状态及码流回调
         * @param looper 回调所在线程的Looper
         */
        public Builder rtcmListener(QxRtcmListener listener, Looper looper){
            // A null listener leaves any earlier wrapper in place rather than clearing it.
            if (ObjectUtil.nonNull(listener)){
                this.mRtcmListenerWrapper = new RtcmListenerWrapper(listener, Utils.getCurLooperOrMain(looper));
            }
            return this;
        }

        public Options build() {
            // The setters check values as they arrive; these checks catch values that were never
            // set at all.
            ObjectUtil.requireNonNull(this.mContext,"context == null");
            ObjectUtil.requireNonNull(this.mDss,"mDss == null");
            ObjectUtil.requireNonNull(this.mDsk,"mDsk == null");
            ObjectUtil.requireNonNull(this.mDeviceType,"mDeviceType == null");
            ObjectUtil.requireNonNull(this.mDeviceId,"mDeviceId == null");
            return new Options(this);
        }
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
