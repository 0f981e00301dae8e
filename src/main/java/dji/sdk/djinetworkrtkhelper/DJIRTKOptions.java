/*
 * Bundles an Android context, dss, dsk, device type, device id and an optional listener for
 * network RTK setup. Values are collected on the nested Builder, whose setters check each
 * argument. build() then checks that every required value was set before copying them into a new
 * options object through the private constructor. newBuilder() goes the other way, seeding a
 * builder from an existing object so a changed copy can be made without touching the original.
 */
package dji.sdk.djinetworkrtkhelper;

import android.content.Context;

import com.qx.wz.dj.rtcm.ObjectUtil;
import com.qx.wz.dj.rtcm.StringUtil;

public class DJIRTKOptions {
    private Context mContext;
    private String mDeviceId;
    private String mDeviceType;
    private String mDsk;
    private String mDss;
    private DJINetworkRTKListener listener;

    public static class Builder {
        private Context mContext;
        private String mDeviceId;
        private String mDeviceType;
        private String mDsk;
        private String mDss;
        private DJINetworkRTKListener listener;

        /**
         * Copies fields directly, skipping the setter checks; the source already passed build(),
         * so the copy starts with every required value present.
         */
        public Builder(DJIRTKOptions options) {
            this.mContext = options.mContext;
            this.mDss = options.mDss;
            this.mDsk = options.mDsk;
            this.mDeviceType = options.mDeviceType;
            this.mDeviceId = options.mDeviceId;
            this.listener = options.listener;
        }

        public Builder() {
        }

        public Builder context(Context context) {
            // Keeps the application context rather than the passed one, so the options never hold
            // a shorter-lived context such as an Activity.
            this.mContext = ObjectUtil.requireNonNull(context, "context == null").getApplicationContext();
            return this;
        }

        public Builder dss(String str) {
            this.mDss = StringUtil.requireNotBlank(str, "dss is blank");
            return this;
        }

        public Builder dsk(String str) {
            this.mDsk = StringUtil.requireNotBlank(str, "dsk is blank");
            return this;
        }

        public Builder deviceType(String str) {
            this.mDeviceType = StringUtil.requireNotBlank(str, "deviceType is blank");
            return this;
        }

        public Builder deviceId(String str) {
            this.mDeviceId = StringUtil.requireNotBlank(str, "deviceId is blank");
            return this;
        }

        /**
         * The only value build() leaves unchecked, so getListener() may return null.
         */
        public Builder listener(DJINetworkRTKListener listener) {
            this.listener = listener;
            return this;
        }

        public DJIRTKOptions build() {
            // Needed because the no-argument builder starts with every field null and callers may
            // skip setters; the listener is deliberately not required.
            ObjectUtil.requireNonNull(this.mContext, "context == null");
            ObjectUtil.requireNonNull(this.mDss, "mDss == null");
            ObjectUtil.requireNonNull(this.mDsk, "mDsk == null");
            ObjectUtil.requireNonNull(this.mDeviceType, "mDeviceType == null");
            ObjectUtil.requireNonNull(this.mDeviceId, "mDeviceId == null");
            return new DJIRTKOptions(this);
        }
    }

    public Context getContext() {
        return this.mContext;
    }

    public String getDss() {
        return this.mDss;
    }

    public String getDsk() {
        return this.mDsk;
    }

    public String getDeviceType() {
        return this.mDeviceType;
    }

    public String getDeviceId() {
        return this.mDeviceId;
    }

    public DJINetworkRTKListener getListener() {
        return this.listener;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    private DJIRTKOptions(Builder builder) {
        this.mContext = builder.mContext;
        this.mDss = builder.mDss;
        this.mDsk = builder.mDsk;
        this.mDeviceType = builder.mDeviceType;
        this.mDeviceId = builder.mDeviceId;
        this.listener = builder.listener;
    }
}
