/*
 * Receives replies addressed to a client's shared reply Messenger on the main looper. It decodes
 * the event and its payload and forwards both to the IDroneServiceHandler. Messages whose code
 * matches no event are logged and then dropped.
 */
package io.pelsavex.drone.extensions.client

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Parcelable
import io.pelsavex.drone.extensions.common.DroneServiceEvent
import io.pelsavex.drone.extensions.models.resolveFromMessage
import org.slf4j.LoggerFactory

class DroneServiceClientDelegate(
    private val delegate: IDroneServiceHandler
) : Handler(Looper.getMainLooper()) {

    companion object {
        private val Log = LoggerFactory.getLogger(DroneServiceClientDelegate::class.java)
    }

    override fun handleMessage(msg: Message) {
        val event = DroneServiceEvent.fromInt(msg.what)

        // An unknown code is logged here as "null" before it is dropped.
        Log.debug("Message received: {}", "$event")

        if (event != null) {
            val data = resolveFromMessage<Parcelable>(event, msg)
            delegate.onResponseReceived(event, msg, data)
        }
    }
}
