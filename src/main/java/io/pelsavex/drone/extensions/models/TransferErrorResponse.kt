/*
 * Carries a failed file transfer's path and error description between Android components as a
 * Parcelable, tagged with the transfer-failed service event. The CREATOR must read fields in the
 * same order that writeToParcel writes them.
 */
package io.pelsavex.drone.extensions.models

import android.os.Parcel
import android.os.Parcelable

import io.pelsavex.drone.extensions.common.DroneServiceEvent
import io.pelsavex.drone.extensions.common.ModelEventAnnotation

@ModelEventAnnotation(DroneServiceEvent.RESPONSE_FILE_TRANSFER_FAILED::class)
data class TransferErrorResponse(
    val filePath: String,
    val description: String
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TransferErrorResponse> = object : Parcelable.Creator<TransferErrorResponse> {
            override fun createFromParcel(`in`: Parcel): TransferErrorResponse {
                // Reads the two strings back in the order writeToParcel wrote them, path first;
                // the !! throws if either slot held null.
                return TransferErrorResponse(`in`.readString()!!, `in`.readString()!!)
            }
    
            override fun newArray(size: Int): Array<TransferErrorResponse?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(filePath)
        dest.writeString(description)
    }
}
