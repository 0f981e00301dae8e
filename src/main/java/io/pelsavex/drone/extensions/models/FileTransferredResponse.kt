/*
 * Wraps the path of a transferred file for RESPONSE_FILE_TRANSFERRED and parcels it as one string.
 */
package io.pelsavex.drone.extensions.models

import android.os.Parcel
import android.os.Parcelable

import io.pelsavex.drone.extensions.common.DroneServiceEvent
import io.pelsavex.drone.extensions.common.ModelEventAnnotation

@ModelEventAnnotation(DroneServiceEvent.RESPONSE_FILE_TRANSFERRED::class)
data class FileTransferredResponse(val filePath: String) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(filePath)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FileTransferredResponse> {
        override fun createFromParcel(parcel: Parcel): FileTransferredResponse {
            // Reads back the single string written by writeToParcel; a null in that slot makes !!
            // throw NullPointerException instead of building a response.
            return FileTransferredResponse(
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<FileTransferredResponse?> {
            return arrayOfNulls(size)
        }
    }
}
