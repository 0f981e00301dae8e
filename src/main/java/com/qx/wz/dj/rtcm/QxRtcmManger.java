/*
 * Singleton front end that turns each public call into a Message numbered by command type. These
 * messages run in order on a dedicated HandlerThread, where they are forwarded to an
 * RtcmServiceManager. Message 1 (init) creates that manager lazily and message 4 (close) drops it,
 * so commands handled outside an init–close span are printed as errors and discarded.
 * getCoordinateSystem and getQxAccount instead read the manager directly on the calling thread and
 * return null when none exists. mLock guards the manager field that both threads share.
 */
package com.qx.wz.dj.rtcm;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public final class QxRtcmManger {
    /**
     * Volatile so that the double-checked lock in getIntance publishes a fully built instance.
     */
    private static volatile QxRtcmManger sManager;
    private Object mLock=new Object();
    private final String TAG="QxRtcmManger";

    RtcmServiceManager mServiceManager;
    private Handler mHandler;
    private Looper mLooper;
    public void queryPlan(QxRtcmPlanQueryListener listener){
        queryPlan(listener,null);
    }
    public void requestUpdates(QxRtcmListener listener){
        requestUpdates(listener,null);
    }
    public void queryPlan(QxRtcmPlanQueryListener listener,Looper looper){
        if (listener==null){
            // Prints a stack trace instead of throwing, so a null listener is ignored without
            // failing the caller.
            new NullPointerException("listener is null").printStackTrace();
            return;
        }
        // Binding the wrapper here fixes which Looper later delivers the results, rather than the
        // worker thread.
        PlanQueryListenerWrapper wrapper=new PlanQueryListenerWrapper(listener,Utils.getCurLooperOrMain(looper));
        BLog.d(TAG,"queryPlan:"+wrapper);
        sendMessage(13,wrapper);
    }
    public void requestUpdates(QxRtcmListener listener,Looper looper){
        BLog.d(TAG,"requestUpdates");
        // A null listener is still sent on, as a null object, to the service manager.
        sendMessage(2,listener!=null?new RtcmListenerWrapper(listener,Utils.getCurLooperOrMain(looper)):null);
    }
    /**
     * Each call keeps just the newest pending command of its type. Two quick sendGga calls, for
     * example, may leave only the second to be handled. The listener commands (2, 3, 13) are each
     * kept, since each may name another listener.
     */
    private void sendMessage(int type,Object object){
        if (type!=2&&type!=3&&type!=13){
            mHandler.removeMessages(type);
        }
        Message.obtain(mHandler,type,object).sendToTarget();
    }

    private Handler.Callback mCallback=new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what==1){
                //init
                synchronized (mLock){
                    if (mServiceManager==null){
                        // Created only if absent, so a repeated init reuses the current manager;
                        // it is given the worker Looper.
                        mServiceManager=new RtcmServiceManager(mLooper);
                    }
                }
            }
            // Init itself is also forwarded, once the manager exists; any other command that
            // arrives with no manager takes the error path in sendMessageToService.
            sendMessageToService(msg.what,msg.obj);
            // Close is forwarded first, then the manager is dropped. Unless an init is queued, every
            // message still queued is cleared, so later commands need a new init.
            if (msg.what==4){
                //close
                synchronized (mLock){
                    mServiceManager=null;
                }
                if (!mHandler.hasMessages(1)){
                    mHandler.removeCallbacksAndMessages(null);
                }
            }
            return false;
        }
    };

    private QxRtcmManger() {
        //初始化handlerThread
        HandlerThread thread=new HandlerThread("qx-rtcm");
        // Started once, since the class is a singleton; this class never quits the thread.
        thread.start();
        mLooper=thread.getLooper();
        mHandler=new Handler(mLooper,mCallback);
        BLog.d(TAG,"structure");
    }
    public static QxRtcmManger getIntance() {
        if (sManager == null) {
            synchronized (QxRtcmManger.class) {
                if (sManager == null) {
                    sManager = new QxRtcmManger();
                }
            }
        }
        return sManager;
    }

    private RtcmServiceManager getServiceManager() {
        synchronized (mLock){
            // Read under mLock because the worker thread writes the field while callers such as
            // getQxAccount read it from other threads.
            return mServiceManager;
        }
    }
    private void sendMessageToService(int type, Object object) {
        RtcmServiceManager serviceManager=getServiceManager();
        if (serviceManager!=null){
            serviceManager.recieveMessage(type,object);
        }else {
            // Prints rather than throws, so the worker thread keeps running and the command is
            // dropped.
            new RuntimeException("must call init function first").printStackTrace();
        }
    }

    public void clearAuthRetryPolicy(){
        BLog.d(TAG,"clearAuthRetryPolicy");
        sendMessage(17,null);
    }

    public void close() {
        BLog.d(TAG,"close");
        sendMessage(4,null);
    }

    public QxCoordSysRsp getCoordinateSystem() {
        RtcmServiceManager serviceManager=getServiceManager();
        QxCoordSysRsp result=null;
        if (serviceManager!=null){
            result=serviceManager.getCoordList();
        }
        BLog.d(TAG,"getCoordinateSystem");
        return result;
    }

    public QxAccount getQxAccount() {
        RtcmServiceManager serviceManager=getServiceManager();
        QxAccount account=null;
        if (serviceManager!=null){
            account=serviceManager.getAccount();
        }
        // the access key is left out of the log
        BLog.d(TAG,"getQxAccount:"+(account==null?"":"deviceId:"+account.getDeviceId()+" deviceType:"+account.getDeviceType()));
        return account;
    }

    public void init(Options option) {
        if (option == null) {
            new NullPointerException("option is null").printStackTrace();
            return;
        }
        BLog.d(TAG,"init option:"+option);
        sendMessage(1,option);
    }

    public void removeUpdates(QxRtcmListener listener) {
        BLog.d(TAG,"removeUpdates");
        sendMessage(3,listener);
    }

    public void resetDsk(Options option) {
        if (option == null) {
            new NullPointerException("option is null").printStackTrace();
            return;
        }
        BLog.d(TAG,"resetDsk option:"+option);
        // Uses its own type 12, so a pending reset replaces an older reset but not a pending init.
        sendMessage(12,option);
    }

    public void rtcmResume() {
        BLog.d(TAG,"rtcmResume");
        sendMessage(14,null);
    }

    public void sendGga(String gga) {
        if (gga == null) {
            new NullPointerException("gga is null").printStackTrace();
            return;
        }
        sendMessage(5,gga);
    }

    public void setAuthRetryPolicy(int count, int interval){
        BLog.d(TAG,"setAuthRetryPolicy, count:"+count+", interval:"+interval);
        QxRtcmAuthRetryPolicy policy = new QxRtcmAuthRetryPolicy();
        // Count and interval are copied into the policy without range checks.
        policy.count = count;
        policy.interval = interval;
        sendMessage(16,policy);
    }

    public void setCoordinateSystem(int coordSys) {
        BLog.d(TAG,"setCoordinateSystem:"+coordSys);
        // The int is autoboxed to an Integer to travel in Message.obj.
        sendMessage(10,coordSys);
    }


}
