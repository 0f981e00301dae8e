/*
 * Carries a file path and its transfer progress as a percentage between Android components as a
 * Parcelable, tagged with the file-progress service event. The creator reads fields in exactly the
 * order writeToParcel writes them.
 */
package io.pelsavex.drone.extensions.models

import android.os.Parcel
import android.os.Parcelable

import io.pelsavex.drone.extensions.common.DroneServiceEvent
import io.pelsavex.drone.extensions.common.ModelEventAnnotation

@ModelEventAnnotation(DroneServiceEvent.RESPONSE_FILE_PROGRESS::class)
data class TransferProgressResponse(
    val filePath: String,
    val progressInPercent: Double
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TransferProgressResponse> = object : Parcelable.Creator<TransferProgressResponse> {
            override fun createFromParcel(`in`: Parcel): TransferProgressResponse {
                // The string must be read before the double, mirroring writeToParcel; swapping the
                // reads would misread the parcel's bytes.
                return TransferProgressResponse(`in`.readString()!!, `in`.readDouble())
            }
    
            override fun newArray(size: Int): Array<TransferProgressResponse?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(filePath)
        dest.writeDouble(progressInPercent)
    }
}
