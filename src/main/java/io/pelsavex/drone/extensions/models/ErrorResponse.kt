/*
 * Carries a failure description for RESPONSE_FAILED across a Parcel as a single string.
 */
package io.pelsavex.drone.extensions.models

import android.os.Parcel
import android.os.Parcelable

import io.pelsavex.drone.extensions.common.DroneServiceEvent
import io.pelsavex.drone.extensions.common.ModelEventAnnotation

@ModelEventAnnotation(DroneServiceEvent.RESPONSE_FAILED::class)
data class ErrorResponse (val description: String): Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(description)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ErrorResponse> {
        override fun createFromParcel(parcel: Parcel): ErrorResponse {
            // The !! relies on the writer having stored a non-null string, which writeToParcel
            // always does because description is non-nullable; a parcel holding null here throws
            // NullPointerException.
            return ErrorResponse(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ErrorResponse?> {
            return arrayOfNulls(size)
        }
    }
}
