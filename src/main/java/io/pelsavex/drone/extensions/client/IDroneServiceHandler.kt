package io.pelsavex.drone.extensions.client

import android.os.Message
import android.os.Parcelable

import io.pelsavex.drone.extensions.common.DroneServiceEvent

/**
 * Implemented by the client app: the connection's state and the replies to plain send() calls.
 */
interface IDroneServiceHandler {
    fun onConnected()

    fun onDisconnected()

    fun onResponseReceived(event: DroneServiceEvent, msg: Message, data: Parcelable?)
}
