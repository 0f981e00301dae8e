/*
 * Sends an optional start and end date for START_FILE_TRANSFER, writing each one as a
 * Java-serialized value and reading it back while admitting only java.util.Date in the object
 * stream.
 */
package io.pelsavex.drone.extensions.models

import android.os.Parcel
import android.os.Parcelable

import io.pelsavex.drone.extensions.common.DroneServiceEvent
import io.pelsavex.drone.extensions.common.ModelEventAnnotation

import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InvalidClassException
import java.io.ObjectInputStream
import java.io.ObjectStreamClass
import java.util.Date

@ModelEventAnnotation(DroneServiceEvent.START_FILE_TRANSFER::class)
data class StartTransferRequest(val startDate: Date?, val endDate: Date?) : Parcelable {
    /**
     * Both dates are written even when null; readDate consumes the same layout in the same order,
     * start date first.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(startDate)
        parcel.writeSerializable(endDate)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StartTransferRequest> {
        override fun createFromParcel(parcel: Parcel): StartTransferRequest {
            return StartTransferRequest(
                readDate(parcel),
                readDate(parcel)
            )
        }

        private fun readDate(parcel: Parcel): Date? {
            // writeSerializable writes a class-name string first, and only that null string when
            // the value is null, so a null name here means a null date; otherwise the name is
            // discarded.
            parcel.readString() ?: return null
            // The byte array holds the serialized object, and a null array also yields a null
            // date.
            val data = parcel.createByteArray() ?: return null
            return try {
                object : ObjectInputStream(ByteArrayInputStream(data)) {
                    /**
                     * Any class descriptor other than java.util.Date, including subclasses of
                     * Date, raises InvalidClassException before super.resolveClass is reached.
                     */
                    override fun resolveClass(desc: ObjectStreamClass): Class<*> {
                        if (desc.name != Date::class.java.name) {
                            throw InvalidClassException(desc.name, "Unexpected class in parcel")
                        }
                        return super.resolveClass(desc)
                    }
                }.use { it.readObject() as Date }
            } catch (e: IOException) {
                // InvalidClassException is an IOException, so a rejected class ends up wrapped in
                // this RuntimeException, as does a malformed stream.
                throw RuntimeException("Parcelable encountered IOException reading a Serializable object", e)
            }
        }

        override fun newArray(size: Int): Array<StartTransferRequest?> {
            return arrayOfNulls(size)
        }
    }
}
