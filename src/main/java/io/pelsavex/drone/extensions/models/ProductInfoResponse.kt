/*
 * Carries a product name and serial number for RESPONSE_PRODUCT_INFO as two strings in a Parcel.
 */
package io.pelsavex.drone.extensions.models

import android.os.Parcel
import android.os.Parcelable

import io.pelsavex.drone.extensions.common.DroneServiceEvent
import io.pelsavex.drone.extensions.common.ModelEventAnnotation

@ModelEventAnnotation(DroneServiceEvent.RESPONSE_PRODUCT_INFO::class)
data class ProductInfoResponse(
    val productName: String,
    val serialNumber: String,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes productName before serialNumber, and createFromParcel reads them in the same order,
     * so reordering only one side would swap the fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(productName)
        parcel.writeString(serialNumber)
    }

    companion object CREATOR : Parcelable.Creator<ProductInfoResponse> {
        override fun createFromParcel(parcel: Parcel): ProductInfoResponse {
            // Each !! throws NullPointerException if the parcel holds a null string in that
            // position.
            return ProductInfoResponse(
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ProductInfoResponse?> {
            return arrayOfNulls(size)
        }
    }
}
