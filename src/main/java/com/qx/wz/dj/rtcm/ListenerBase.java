/*
 * Hands status codes and data values to a listener on a chosen Looper thread. sendCode and
 * sendData post Messages to a Handler bound to that Looper, and they may be called from any
 * thread. handleMessage then runs on that thread and routes each message to the onStatusChanged or
 * onDataChanged hook, which subclasses override.
 */
package com.qx.wz.dj.rtcm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class ListenerBase<Listener,Data> implements Handler.Callback{
    final int STATUS=1;
    final int DATA=2;
    Listener mListener;
    Handler handler;
    public ListenerBase(Listener listener,Looper looper){
        handler=new Handler(looper,this);
        mListener=listener;
    }
    public Listener getListener(){
        return mListener;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case STATUS:{
                // The message text posted by sendCode travels in msg.obj and is converted back to
                // a String here.
                String message= Utils.getString(msg.obj);
                onStatusChanged(msg.arg1,message);
                break;
            }
            case DATA:{
                onDataChanged((Data) msg.obj);
                break;
            }
        }
        return false;
    }
    protected void onStatusChanged(int status, String message) {

    }
    protected void onDataChanged(Data data){

    }
    protected void sendCode(int code, String message){
        Message.obtain(handler,STATUS,code,0,message).sendToTarget();
    }
    protected void sendData(Data data){
        Message.obtain(handler,DATA,data).sendToTarget();
    }
}
