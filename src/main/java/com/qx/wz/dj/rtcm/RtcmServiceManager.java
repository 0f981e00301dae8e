/*
 * Runs an RTCM session's work on one Handler thread. Public calls that go through recieveMessage,
 * and the Ndk callbacks registered in the constructor, are posted as Message codes and dispatched
 * in mCallback. mStatus tracks the lifecycle: init sets 1, the first requestUpdates sets 2 and
 * starts Ndk, removing the last listener sets 3 and stops it, and close sets 4 and cleans up. RTCM
 * data and status go to the listener in mOptions and to each wrapper in mRtcmListenerMap. Plan
 * results go to the pending plan-query wrappers, which are then dropped.
 */
package com.qx.wz.dj.rtcm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RtcmServiceManager implements QxRtcmListener, QxActiveAccountListener, QxRtcmPlanQueryListener {
    private final String TAG = "RtcmServiceManager";
    private final long DEBUGWARNING = 10 * 60 * 1000;
    /**
     * Lifecycle state: 0 before init, 1 after init, 2 while updates run, 3 after updates stop, 4
     * after close.
     */
    private int mStatus;
    /**
     * Bound to the constructor's Looper, so posted requests and Ndk callbacks run in order on that
     * thread.
     */
    private Handler mHandler;
    private Options mOptions;
    /**
     * Keyed by the caller's listener, so registering the same listener again replaces its wrapper
     * instead of adding a second one.
     */
    private Map<QxRtcmListener, RtcmListenerWrapper> mRtcmListenerMap;
    private Map<QxActiveAccountListener, ActiveListenerWrapper> mActiveListenerMap;
    private Map<QxRtcmPlanQueryListener, PlanQueryListenerWrapper> mPlanQueryListenerMap;

    /**
     * Delivers a snippet first to the listener held by the current Options, then to each
     * registered wrapper.
     */
    private void noticeData(RtcmSnippet snippet) {
        if (mOptions != null && mOptions.getRtcmListenerWrapper() != null) {
            mOptions.getRtcmListenerWrapper().sendData(snippet);
        }
        for (Map.Entry<QxRtcmListener, RtcmListenerWrapper> entry : mRtcmListenerMap.entrySet()) {
            entry.getValue().sendData(snippet);
        }
    }


    /**
     * Answers every pending plan query with the same list, then clears the map so each query is
     * answered once.
     */
    private void noticeData(List<QxRtcmPlan> qxRtcmPlans) {
        for (Map.Entry<QxRtcmPlanQueryListener, PlanQueryListenerWrapper> entry : mPlanQueryListenerMap.entrySet()) {
            entry.getValue().sendData(qxRtcmPlans);
        }
        mPlanQueryListenerMap.clear();
    }

    /**
     * Registering with Ndk makes its results arrive through the on...Changed callbacks below,
     * which re-post them to the handler.
     */
    public RtcmServiceManager(Looper looper) {
        mHandler = new Handler(looper, mCallback);
        mRtcmListenerMap = new HashMap<>();
        mActiveListenerMap = new HashMap<>();
        mPlanQueryListenerMap = new HashMap<>();
        Ndk.getInstance().setActiveListener(this);
        Ndk.getInstance().setRtcmListener(this);
        Ndk.getInstance().setPlanQueryListener(this);
    }

    /**
     * Codes not listed are ignored. Any Throwable, such as a ClassCastException from a wrong obj
     * type, is logged and swallowed so one bad message does not end the looper's thread. Returning
     * false lets the Handler's own handleMessage run as well.
     */
    Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
        try {

            switch (msg.what) {
                case 1:
                    init((Options) msg.obj);
                    break;
                case 2:
                    requestUpdates(msg.obj);
                    break;
                case 3:
                    removeUpdates(msg.obj);
                    break;
                case 4:
                    close();
                    break;
                case 5:
                    sendGga((String) msg.obj);
                    break;
                case 6:
                    //该版本功能暂不支持
                    BLog.d(TAG, "Active account is not supported!");
                    break;
                case 7:
                    // Utils.getString yields null when obj is not a String, so the status code
                    // still reaches listeners.
                    noticeStatus(msg.arg1, Utils.getString(msg.obj));
                    break;
                case 8:
                    noticeData((RtcmSnippet) msg.obj);
                    break;
                case 9:
                    noticeActiveStatus(msg.arg1, Utils.getString(msg.obj));
                    break;
                case 10:
                    Ndk.getInstance().setCoordinateSystem((Integer) msg.obj);
                    break;
                case 11:
                    printDebugWarning();
                    break;
                case 12:
                    resetDsk((Options) msg.obj);
                    break;
                case 13:
                    planQuery((PlanQueryListenerWrapper) msg.obj);
                    break;
                case 14:
                    Ndk.getInstance().resume();
                    break;
                case 15:
                    noticeData((List<QxRtcmPlan>) msg.obj);
                    break;
                case 16:
                    QxRtcmAuthRetryPolicy authRetryPolicy = (QxRtcmAuthRetryPolicy) msg.obj;
                    Ndk.getInstance().authRetrySet(authRetryPolicy.count, authRetryPolicy.interval);
                    break;
                case 17:
                    Ndk.getInstance().authRetryClear();
                    break;
            }
        } catch (Throwable t) {
            BLog.e(t, TAG, "crash");
            t.printStackTrace();
        }
            return false;
        }
    };

    /**
     * Also reachable through code 12, which swaps the credentials and device settings after init.
     */
    private void resetDsk(Options options) {
        mOptions = options;
        Ndk.getInstance()
                .settingConifg(options.getDss(), options.getDsk(), options.getDeviceId(), options.getDeviceType());
    }

    /**
     * A null error string from Ndk counts as a normal load.
     */
    private boolean isSoLoadNormal() {
        return Ndk.getInstance().getErrors() == null;
    }

    /**
     * Reports the load error as status -1 through onStatusChanged, which posts it to the handler
     * instead of calling listeners directly.
     */
    private void soFail2Notice() {
        if (!isSoLoadNormal()) {
            onStatusChanged(-1, Ndk.getInstance().getErrors());
        }
    }

    private void printDebugWarning() {
    }

    /**
     * Posts a request code (1 to 17, see mCallback) with its payload, so the work runs on the
     * handler thread.
     */
    public void recieveMessage(int what, Object o) {
        Message.obtain(mHandler, what, o).sendToTarget();
    }

    /**
     * Status becomes 1 before the load check, so requestUpdates is still accepted after a failed
     * load and then reports the error through soFail2Notice.
     */
    public void init(Options options) {
        if (mStatus == 1) {
            new RuntimeException("already inited").printStackTrace();
            return;
        }
        mStatus = 1;
        if (isSoLoadNormal()) {
            resetDsk(options);
            Ndk.getInstance().init(false);
        }
    }

    /**
     * Accepted only in status 1 to 3. A wrapper is added while the map holds 20 or fewer entries,
     * so the map can reach 21. Ndk starts only on the move into status 2, and later calls in
     * status 2 just add listeners.
     */
    public void requestUpdates(Object object) {
        if (mStatus >= 1 && mStatus <= 3) {
            RtcmListenerWrapper rtcmListenerWrapper = null;
            if (object instanceof RtcmListenerWrapper) {
                rtcmListenerWrapper = (RtcmListenerWrapper) object;
            }
            if (rtcmListenerWrapper != null) {
                if (mRtcmListenerMap.size() <= 20) {
                    mRtcmListenerMap.put(rtcmListenerWrapper.getListener(), rtcmListenerWrapper);
                }
            }
            BLog.d(TAG, "mRtcmListenerMap size:" + mRtcmListenerMap.size());
            if (mStatus == 2) {
                return;
            }
            mStatus = 2;
            printDebugWarning();

            soFail2Notice();

            Ndk.getInstance().start();
        } else {
            new RuntimeException("requestUpdates fail, must call init function first").printStackTrace();
        }
    }

    /**
     * A listener argument removes only that wrapper and returns early if it was not registered.
     * Any other argument clears all wrappers. When the map becomes empty, status drops to 3 and
     * Ndk stops, so a later requestUpdates restarts it.
     */
    public void removeUpdates(Object object) {
        if (mStatus == 2) {
            if (object instanceof QxRtcmListener) {
                RtcmListenerWrapper rch = mRtcmListenerMap.remove(object);
                if (rch == null) {
                    return;
                }
            } else {
                mRtcmListenerMap.clear();
            }
            if (mRtcmListenerMap.size() == 0) {
                mStatus = 3;
                Ndk.getInstance().stop();
            }
        }
    }

    /**
     * Does nothing once status is 4. From status 2 it first stops Ndk through removeUpdates(null),
     * then drops every listener and the options before Ndk cleanup.
     */
    public void close() {
        if (mStatus != 4) {
            if (mStatus != 3) {
                removeUpdates(null);
            }
            mStatus = 4;
            mRtcmListenerMap.clear();
            mActiveListenerMap.clear();
            mPlanQueryListenerMap.clear();
            mOptions = null;
            Ndk.getInstance().cleanup();
        }
    }


    /**
     * The listener stays registered until the plans answer it, or until close.
     */
    private void planQuery(PlanQueryListenerWrapper planQueryListenerWrapper) {
        // Uses the same cap as requestUpdates. Past it, no query is sent and the listener gets no
        // answer.
        if (mPlanQueryListenerMap.size() <= 20) {
            mPlanQueryListenerMap.put(planQueryListenerWrapper.getListener(), planQueryListenerWrapper);
            Ndk.getInstance().planQuery();
        }
    }

    /**
     * GGA input is forwarded only while updates run (status 2); otherwise it is dropped.
     */
    public void sendGga(String gga) {
        if (mStatus == 2) {
            Ndk.getInstance().sendGga(gga);
        }
    }

    /**
     * Reads straight from Ndk on the caller's thread, not through the handler.
     */
    public QxAccount getAccount() {
        return Ndk.getInstance().getAccount();
    }

    public QxCoordSysRsp getCoordList() {
        return Ndk.getInstance().getCoordinateSystem();
    }

    @Override
    public void onRtcmChanged(RtcmSnippet rtcmSnippet) {
        // The Ndk callbacks re-post their results as codes 8, 15, 9 and 7, so listeners are always
        // invoked on the handler thread.
        Message.obtain(mHandler, 8, rtcmSnippet).sendToTarget();
    }

    @Override
    public void onRtcmPlanQueryChanged(List<QxRtcmPlan> plans) {
        Message.obtain(mHandler, 15, plans).sendToTarget();
    }

    /**
     * Forwards an active-account status to each registered active-account wrapper.
     */
    public void noticeActiveStatus(int what, String msg) {
        for (Map.Entry<QxActiveAccountListener, ActiveListenerWrapper> entry : mActiveListenerMap.entrySet()) {
            entry.getValue().sendCode(what, msg);
        }
    }

    @Override
    public void onActiveAccountChanged(int status, String message) {
        Message.obtain(mHandler, 9, status, 0, message).sendToTarget();
    }

    /**
     * Status goes to the same two targets as RTCM data: the Options' listener first, then each
     * registered wrapper.
     */
    public void noticeStatus(int what, String msg) {
        if (mOptions != null && mOptions.getRtcmListenerWrapper() != null) {
            mOptions.getRtcmListenerWrapper().sendCode(what, msg);
        }
        for (Map.Entry<QxRtcmListener, RtcmListenerWrapper> entry : mRtcmListenerMap.entrySet()) {
            entry.getValue().sendCode(what, msg);
        }
    }

    @Override
    public void onStatusChanged(int status, String message) {
        Message.obtain(mHandler, 7, status, 0, message).sendToTarget();
    }
}
