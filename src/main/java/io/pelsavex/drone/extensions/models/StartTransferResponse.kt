/*
 * Reports how many files a started transfer contains for RESPONSE_FILE_TRANSFER_STARTED, parcelled
 * as one int.
 */
package io.pelsavex.drone.extensions.models

import android.os.Parcel
import android.os.Parcelable

import io.pelsavex.drone.extensions.common.DroneServiceEvent
import io.pelsavex.drone.extensions.common.ModelEventAnnotation

@ModelEventAnnotation(DroneServiceEvent.RESPONSE_FILE_TRANSFER_STARTED::class)
data class StartTransferResponse(val fileCount: Int) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(fileCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StartTransferResponse> {
        /**
         * Reads the single int written by writeToParcel; no range is checked, so a zero or
         * negative count passes through unchanged.
         */
        override fun createFromParcel(parcel: Parcel): StartTransferResponse {
            return StartTransferResponse(
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<StartTransferResponse?> {
            return arrayOfNulls(size)
        }
    }
}
