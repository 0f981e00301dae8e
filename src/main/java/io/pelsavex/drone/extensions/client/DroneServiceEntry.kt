/*
 * Wraps one discovered drone service and holds the connection to it. connect binds through an
 * explicit intent built from the ResolveInfo, and the RemoteServiceConnection stores the service's
 * Messenger once binding completes. Plain send routes replies to a shared delegate. The getAsync
 * and callback send forms attach a fresh reply Messenger per message, so each callback sees only
 * the replies to that message. Messages sent while messenger is null, that is before
 * onServiceConnected or after disconnect, are dropped without error.
 */
package io.pelsavex.drone.extensions.client

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ResolveInfo
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.Parcelable
import io.pelsavex.drone.extensions.DroneServiceDataKey
import io.pelsavex.drone.extensions.common.DroneServiceEvent
import io.pelsavex.drone.extensions.models.resolveFromMessage

class DroneServiceEntry(val info: ResolveInfo) {

    /**
     * Set in onServiceConnected and cleared on disconnect or when the service process is lost.
     */
    var messenger: Messenger? = null
    /**
     * Wraps the DroneServiceClientDelegate created in connect, and stays null until connect has
     * run.
     */
    private var replyMessenger: Messenger? = null

    private var connection: RemoteServiceConnection? = null

    /**
     * Same as the generic getAsync with no request data.
     */
    fun getAsync(action: DroneServiceEvent, callback: (event: DroneServiceEvent?, msg: Message, data: Parcelable?) -> Unit) {
        getAsync(action, null, callback)
    }

    /** Send an empty message; replies go to the connection's delegate **/
    fun send(
        action: DroneServiceEvent
    ) {
        // Leaves arg1 at 0, so the service handler receives instantCallback as false.
        val message = Message.obtain(null, action.value)
        message.replyTo = replyMessenger
        messenger?.send(message)
    }

    /** Send a message with data AND callback **/
    fun <T : Parcelable> getAsync(
        action: DroneServiceEvent,
        requestData: T?,
        callback: (event: DroneServiceEvent?, msg: Message, data: Parcelable?) -> Unit
    ) {
        // Sets arg1 to 1, which the service reads as instantCallback true.
        val message = Message.obtain(null, action.value, 1, 0)

        message.replyTo = Messenger(object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                val event = DroneServiceEvent.fromInt(msg.what)
                // For RESPONSE_FAILED or an unknown code (event null), payload decoding is skipped
                // and the callback gets null data.
                if (event != null && event != DroneServiceEvent.RESPONSE_FAILED) {
                    val data = resolveFromMessage<Parcelable>(event, msg)
                    callback.invoke(event, msg, data)
                } else {
                    callback.invoke(DroneServiceEvent.fromInt(msg.what), msg, null)
                }
            }
        })

        // Add request data if any
        if (requestData != null)
            message.data.putParcelable(DroneServiceDataKey.VALUE.value, requestData)

        messenger?.send(message)
    }

    /** Send a message with optional data and a callback **/
    fun <T : Parcelable?> send(
        action: DroneServiceEvent,
        data: T?,
        callback: (event: DroneServiceEvent?, msg: Message) -> Unit
    ) {
        // Also sets arg1 to 1, but this callback receives only the event and message, not a
        // decoded payload.
        val message = Message.obtain(null, action.value, 1, 0)

        message.replyTo = Messenger(object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                callback.invoke(DroneServiceEvent.fromInt(msg.what), msg)
            }
        })

        if (data != null)
            message.data.putParcelable(DroneServiceDataKey.VALUE.value, data)

        messenger?.send(message)
    }

    /** Send a message classic callback approach**/
    fun <T : Parcelable> getAsync(
        action: DroneServiceEvent,
        requestData: Parcelable?,
        callback: SendCallback<T>
    ) {
        // Adapts the lambda form to SendCallback, handing the resolved payload over as T.
        return getAsync(action, requestData) { event, msg, data ->
            callback.onReceive(event, msg, data as T)
        }
    }

    fun <T : Parcelable> send(
        action: DroneServiceEvent,
        data: T,
        callback: SendCallback<Unit>
    ) {
        // The callback receives Unit in place of a payload.
        return send(action, data) { event, msg ->
            callback.onReceive(event, msg, Unit)
        }
    }

    fun <T : Parcelable> getAsync(
        action: DroneServiceEvent,
        callback: SendCallback<T>
    ) {
        return getAsync(action, null, callback)
    }

    fun send(
        action: DroneServiceEvent,
        callback: SendCallback<Unit>
    ) {
        return send(action, null) { event, msg ->
            callback.onReceive(event, msg, Unit)
        }
    }

    fun connect(context: Context, handle: IDroneServiceHandler) {
        // A new delegate and reply Messenger are made on each connect, so replies from earlier
        // plain sends go to the previous handler.
        val delegate = DroneServiceClientDelegate(handle)

        connection = RemoteServiceConnection(handle)
        replyMessenger = Messenger(delegate)
        // Binding is asynchronous, and messenger stays null until onServiceConnected runs.
        context.bindService(getIntent(), connection!!, Context.BIND_AUTO_CREATE)
    }

    fun disconnect(context: Context) {
        // Don't disconnect if it wasn't previously connected
        if (connection == null) {
            return
        }
        // unbindService needs the same ServiceConnection object that was passed to bindService, so
        // the stored one is used.
        context.unbindService(connection!!)
        connection = null
        // Clearing messenger makes later sends no-ops.
        messenger = null
    }

    fun getIntent(): Intent {
        val intent = Intent()
        // Targets exactly the resolved service by its package and class name, rather than the
        // implicit action.
        intent.setClassName(info.serviceInfo.packageName, info.serviceInfo.name)
        return intent
    }

    /**
     * Declared inner so that it can assign the enclosing entry's messenger.
     */
    inner class RemoteServiceConnection(private val handler: IDroneServiceHandler) : ServiceConnection {

        override fun onServiceConnected(component: ComponentName, binder: IBinder) {
            messenger = Messenger(binder)
            handler.onConnected()
        }

        /**
         * Called when the service's process is lost, not on an explicit unbind.
         */
        override fun onServiceDisconnected(component: ComponentName) {
            messenger = null
            handler.onDisconnected()
        }
    }

    /**
     * Being a fun interface lets callers pass a lambda in place of an object.
     */
    fun interface SendCallback<T> {
        fun onReceive(event: DroneServiceEvent?, msg: Message, data: T)
    }
}
