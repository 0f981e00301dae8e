/*
 * Defines the integer codes exchanged with the drone service as singleton objects, with responses
 * in 0–10 and requests in 20–25, and maps a received code back to its object through fromInt.
 */
package io.pelsavex.drone.extensions.common

sealed class DroneServiceEvent private constructor(val value: Int) {
    companion object {
        /**
         * Scans the sealed subclasses by reflection on every call and returns the first one whose
         * value matches, so fromInt(21) gives START_FILE_TRANSFER and an unlisted code such as 11
         * gives null; each code must stay unique for the lookup to be unambiguous.
         */
        fun fromInt(value: Int): DroneServiceEvent? {
            return DroneServiceEvent::class.sealedSubclasses.mapNotNull {
                // objectInstance is null for any subclass that is not an object, and mapNotNull
                // drops those.
                it.objectInstance
            }.firstOrNull { it.value == value }
        }
    }

    // Responses
    object RESPONSE_FAILED : DroneServiceEvent(1)
    object RESPONSE_SUCCESS : DroneServiceEvent(0)
    object RESPONSE_CONNECTED : DroneServiceEvent(2)
    object RESPONSE_DISCONNECTED: DroneServiceEvent(3)
    object RESPONSE_FILE_TRANSFER_STARTED: DroneServiceEvent(4)
    object RESPONSE_FILE_TRANSFERRED: DroneServiceEvent(5)
    object RESPONSE_FILE_PROGRESS: DroneServiceEvent(6)
    object RESPONSE_FILE_TRANSFER_COMPLETED: DroneServiceEvent(7)
    object RESPONSE_FILE_TRANSFER_FAILED: DroneServiceEvent(8)
    object RESPONSE_LOW_STORAGE_SPACE: DroneServiceEvent(9)
    object RESPONSE_PRODUCT_INFO: DroneServiceEvent(10)

    // Requests
    object START_CONNECTION : DroneServiceEvent(20)
    object START_FILE_TRANSFER: DroneServiceEvent(21)
    object STOP_FILE_TRANSFER: DroneServiceEvent(22)
    object DESTROY_CONNECTION: DroneServiceEvent(23)
    object GET_PRODUCT_INFO: DroneServiceEvent(24)
    object GET_EXTENSION_VERSION: DroneServiceEvent(25)
}
