/*
 * Checks, under Robolectric so that Android's Parcel and Message work in a JVM test, that each
 * event model survives a parcel round trip and that the event-to-class lookups agree with it. A
 * list pairs each event with a sample model. The test first checks that the list covers exactly
 * the classes getEventModelAnnotationClasses returns. Then, for each pair, it writes and rereads
 * the model through a Parcel, checks getClassFromEvent, and reads the model back from a Message
 * bundle with resolveFromMessage. RESPONSE_SUCCESS has no model, so both lookups give null for it.
 */
package io.pelsavex.drone.extensions.models

import android.os.Message
import android.os.Parcel
import android.os.Parcelable
import io.pelsavex.drone.extensions.DroneServiceDataKey
import io.pelsavex.drone.extensions.common.DroneServiceEvent.*
import io.pelsavex.drone.extensions.getEventModelAnnotationClasses
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ModelsTest {
    @Test
    fun modelsParcelAndMapToTheirEvents() {
        val models = listOf(
            RESPONSE_FAILED to ErrorResponse("boom"),
            RESPONSE_FILE_TRANSFERRED to FileTransferredResponse("/a.jpg"),
            RESPONSE_PRODUCT_INFO to ProductInfoResponse("Mavic", "SN-1"),
            START_FILE_TRANSFER to StartTransferRequest(Date(1000), null),
            RESPONSE_FILE_TRANSFER_STARTED to StartTransferResponse(3),
            RESPONSE_FILE_TRANSFER_FAILED to TransferErrorResponse("/a.jpg", "failed"),
            RESPONSE_FILE_PROGRESS to TransferProgressResponse("/a.jpg", 25.0),
        )
        // The sides are compared as sets, so order and duplicates don't matter. A model class the
        // list lacks, or one the list has that the other side lacks, fails the test.
        assertEquals(getEventModelAnnotationClasses().map { it.java }.toSet(), models.map { it.second.javaClass }.toSet())
        for ((event, model) in models) {
            val parcel = Parcel.obtain()
            parcel.writeParcelable(model, 0)
            // Rewinds to the start, because the read would otherwise begin after the written data.
            parcel.setDataPosition(0)
            assertEquals(model, parcel.readParcelable(model.javaClass.classLoader, model.javaClass))
            assertEquals(model.javaClass, getClassFromEvent(event))
            val message = Message.obtain()
            message.data.putParcelable(DroneServiceDataKey.VALUE.value, model)
            // The model goes in under DroneServiceDataKey.VALUE, the key resolveFromMessage is
            // expected to read.
            assertEquals(model, resolveFromMessage<Parcelable>(event, message))
        }
        assertNull(getClassFromEvent(RESPONSE_SUCCESS))
        assertNull(resolveFromMessage<Parcelable>(RESPONSE_SUCCESS, Message.obtain()))
    }
}
