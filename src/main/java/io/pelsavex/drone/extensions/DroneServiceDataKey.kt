package io.pelsavex.drone.extensions

/**
 * Bundle keys of a message's payload.
 */
enum class DroneServiceDataKey(val value: String) {
    VALUE("value")
}
