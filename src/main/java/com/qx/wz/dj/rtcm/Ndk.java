/*
 * Singleton bridge to native code: Java calls into the library through the native methods, and the
 * native layer calls back into onActiveStatusChanged, onDataChanged, onStatusChanged and
 * onPlanQueryChanged. Those callbacks forward to the listeners stored by the three setters and use
 * the fields without a null check, so each listener must be set before native code calls back.
 */
package com.qx.wz.dj.rtcm;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Ndk {
    private static Ndk sNdk;
    /**
     * Null when both libraries loaded; otherwise it holds the text of the Throwable thrown by
     * loadLibrary.
     */
    private static String sErrors;
    private final static String TAG = "ndk";
    private QxActiveAccountListener mActiveListener;
    private QxRtcmListener mRtcmListener;
    private QxRtcmPlanQueryListener mPlanQueryListener;

    public native int  authRetryClear();//清除鉴权重试策略

    public native int  authRetrySet(int count, int interval);//用户设置重试策略；count：重试次数；interval：重试间隔

    public void onPlanQueryChanged(QxRtcmPlan qxRtcmPlan) {
        BLog.d(TAG,"onPlanQueryChanged:");
        // The listener takes a list, so the single plan is wrapped in a one-element list.
        List<QxRtcmPlan> list = new ArrayList<>(1);
        list.add(qxRtcmPlan);
        mPlanQueryListener.onRtcmPlanQueryChanged(list);
    }

    static {
        try {
            // rtcm is loaded before artcm_jni. Catching Throwable keeps class initialization from
            // failing, so getErrors can still report the cause.
            System.loadLibrary("rtcm");
            System.loadLibrary("artcm_jni");
            sErrors = null;
        } catch (Throwable e) {
            sErrors = e.toString();
            Log.e(TAG, "artcm_jni.so is not exist,or loadLibrary fail! \n" + e.getMessage());
        }
    }

    /**
     * Overload for native callers: builds one plan of the given type and time.
     */
    public void onPlanQueryChanged(int type, long time) {
        BLog.d(TAG,"onPlanQueryChanged:");
        QxRtcmPlan qxRtcmPlan = new QxRtcmPlan();
        qxRtcmPlan.setTime(time);
        qxRtcmPlan.setType(type);
        List<QxRtcmPlan> list = new ArrayList<>(1);
        list.add(qxRtcmPlan);
        mPlanQueryListener.onRtcmPlanQueryChanged(list);
    }

    /**
     * 重置服务器配置数据
     */
    public native void settingConifg(String serverHost,String outsideData,String deviceId, String deviceType);

    public native QxAccount getAccount();

    public native QxCoordSysRsp getCoordinateSystem();

    public native void setCoordinateSystem(int currentIdx);

    public native void sendGga(String gga);

    public native void start();

    public native void init(boolean enabled);

    public native void stop();

    public native void resume();

    public native void cleanup();

    public native void planQuery();

    public String getErrors() {
        return sErrors;
    }


    /**
     * Runs the native objInit once, when getInstance first creates the singleton.
     */
    private Ndk() {
        objInit();
    }

    public static Ndk getInstance() {
        if (sNdk == null) {
            synchronized (Ndk.class) {
                // Checked again inside the lock so that two racing callers build only one
                // instance.
                if (sNdk == null) {
                    sNdk = new Ndk();
                }
            }
        }
        return sNdk;
    }

    public native void objInit();

    //jni layer will call this
    public void onActiveStatusChanged(int status, String msg) {
        BLog.d(TAG,"onActiveStatusChanged:"+status+" message:"+msg);
        mActiveListener.onActiveAccountChanged(status, msg);
    }

    //jni layer will call this
    public void onDataChanged(byte[] data, int size) {
        if (data == null){
            return;
        }
        BLog.d(TAG,"onDataChanged:"+size);
        // Null data is dropped above; otherwise the array is passed to RtcmSnippet with offset 0
        // and the given size.
        RtcmSnippet rtcmSnippet=new RtcmSnippet(data,0,size);
        mRtcmListener.onRtcmChanged(rtcmSnippet);
    }

    //jni layer will call this
    public void onStatusChanged(int status) {
        BLog.d(TAG,"onStatusChanged:"+status);
        // Native status carries no message text, so null is passed.
        mRtcmListener.onStatusChanged(status,null);
    }

    public void setActiveListener(QxActiveAccountListener listener) {
        mActiveListener = listener;
    }

    public void setRtcmListener(QxRtcmListener listener) {
        mRtcmListener = listener;
    }

    public void setPlanQueryListener(QxRtcmPlanQueryListener listener) {
        mPlanQueryListener = listener;
    }
}
