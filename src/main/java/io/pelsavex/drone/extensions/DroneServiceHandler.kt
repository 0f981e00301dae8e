/*
 * Provides the service-side message loop for a drone service. Incoming messages arrive on the main
 * looper and are decoded into a DroneServiceEvent with its payload. They are then passed to the
 * subclass's onActionReceived. Replies go back through the Messenger the client supplied, with any
 * payload stored under the same DroneServiceDataKey.VALUE key that clients use for request data.
 */
package io.pelsavex.drone.extensions

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.Parcelable
import android.os.RemoteException
import io.pelsavex.drone.extensions.common.DroneServiceEvent
import io.pelsavex.drone.extensions.models.resolveFromMessage
import kotlinx.coroutines.runBlocking
import org.slf4j.LoggerFactory

abstract class DroneServiceHandler : Handler(Looper.getMainLooper()) {

    companion object {
        private val Log = LoggerFactory.getLogger(DroneServiceHandler::class.java)
    }

    fun reply(replyTo: Messenger?, event: DroneServiceEvent) {
        replyTo ?: return
        reply(replyTo, event, null)
    }

    fun reply(replyTo: Messenger?, event: DroneServiceEvent, data: Parcelable?) {
        replyTo ?: return

        // obtainMessage sets what to the event's code, which the client's fromInt turns back into
        // the event.
        val message = obtainMessage(event.value)

        if (data != null)
            message.data.putParcelable(DroneServiceDataKey.VALUE.value, data)

        // Messenger.send throws RemoteException if the receiving process is gone; the reply is
        // then lost, and the service goes on.
        try {
            replyTo.send(message)
        } catch (e: RemoteException) {
            Log.warn("Reply not delivered: {}", e.toString())
        }
    }

    override fun handleMessage(msg: Message) {
        // fromInt gives null for a code that matches no event, and such messages are only logged.
        val event = DroneServiceEvent.fromInt(msg.what)
        if (event != null) {
            // MAIN THREAD -> DO PARCELIZATION
            val data = resolveFromMessage<Parcelable>(event, msg)

            // Block the calling thread until the action has been handled
            runBlocking {
                // The client sets arg1 to 1 in its callback-style sends and leaves it at 0 in the
                // plain send, so instantCallback is true only for those callback sends.
                onActionReceived(event, msg, msg.arg1 == 1, data)
            }
        } else  {
            Log.warn("Unknown message")
        }
    }

    abstract suspend fun onActionReceived(action: DroneServiceEvent, msg: Message, instantCallback: Boolean, data: Parcelable?)
}
