/*
 * Tests the drone extension service end to end in one process, connecting the real client library
 * to it before each test. Before each test the SDK manager is reset, the transfer folder emptied
 * and a large free-space figure registered; the service is then created and its binder registered
 * for bindService. Replies that reach the client's handler collect in replies, while getAsync
 * calls such as START_FILE_TRANSFER get their own reply in a callback. Drones are attached through
 * the SDK manager with a chosen serial and SD-card folder. The tests cover connecting, product
 * info, transfers over a date range, transfer failures, low storage and clients whose process is
 * gone.
 */
package io.pelsavex.dji.v4

import android.content.ComponentName
import android.content.Intent
import android.os.DeadObjectException
import android.os.IMessenger
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.Parcelable
import dji.sdk.base.BaseProduct
import dji.sdk.sdkmanager.DJISDKManager
import io.pelsavex.drone.extensions.client.DroneServiceClient
import io.pelsavex.drone.extensions.client.DroneServiceEntry
import io.pelsavex.drone.extensions.client.FileStore
import io.pelsavex.drone.extensions.client.IDroneServiceHandler
import io.pelsavex.drone.extensions.common.DroneServiceEvent
import io.pelsavex.drone.extensions.common.DroneServiceEvent.*
import io.pelsavex.drone.extensions.models.*
import io.pelsavex.drone.extensions.utils.CrashHandler
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.nio.file.Files
import java.util.Date
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class DroneServiceV4Test {
    private val app = RuntimeEnvironment.getApplication()
    private val sdCard = Files.createTempDirectory("sdcard").toFile()
    private val transfer = FileStore.getTransferFolder()
    /**
     * Base modification time for the SD-card files; tests shift it by milliseconds to put files
     * inside or outside a date range.
     */
    private val t0 = 1_700_000_000_000L
    /**
     * Holds only replies delivered to onResponseReceived; getAsync replies go to their callback
     * instead.
     */
    private val replies = mutableListOf<Pair<DroneServiceEvent, Parcelable?>>()
    private var connected = false
    private lateinit var service: ServiceController<DroneServiceV4>
    private lateinit var entry: DroneServiceEntry

    private val client = object : IDroneServiceHandler {
        override fun onConnected() { connected = true }
        override fun onDisconnected() { connected = false }
        override fun onResponseReceived(event: DroneServiceEvent, msg: Message, data: Parcelable?) { replies += event to data }
    }

    @Before
    fun bindService() {
        // Drops any product an earlier test left attached.
        DJISDKManager.getInstance().destroy()
        // Empties the transfer folder so the file names and counts checked later start from
        // nothing.
        transfer.listFiles()!!.forEach { it.deleteRecursively() }
        space(400_000) // about 1.5 GB free
        service = Robolectric.buildService(DroneServiceV4::class.java).create()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, DroneServiceV4::class.java), service.get().onBind(Intent()))
        // single() fails the test unless the package manager lists exactly one service.
        entry = DroneServiceClient.getAvailableClients(app.packageManager).single()
        entry.connect(app, client)
        // Binding completes and onConnected runs only when the main looper is idled.
        idle()
    }

    /** A client whose process is gone: every send to it fails. */
    private val gone = Messenger(object : IMessenger.Stub() { override fun send(msg: Message) = throw DeadObjectException() })

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun space(blocks: Int) = ShadowStatFs.registerStats(transfer, blocks, blocks, blocks)
    private fun events() = replies.map { it.first }
    private fun path(file: File) = File(transfer, file.name).absolutePath
    /**
     * Each file's content is its own name, so a copy can be checked by reading it back; the
     * modification time is what the date range is tested against.
     */
    private fun file(name: String, time: Long = t0) = File(sdCard, name).apply { writeText(name); setLastModified(time) }

    /**
     * serial or card may be null to build a product without them; several tests rely on a later
     * attach replacing an earlier one.
     */
    private fun attach(serial: String? = "SN-1", card: File? = sdCard) =
        BaseProduct("Mavic", serial, card).also { DJISDKManager.getInstance().attachDrone(it) }

    /**
     * Returns every reply event received so far, not just this send's, so assertions list the
     * whole history.
     */
    private fun send(event: DroneServiceEvent): List<DroneServiceEvent> {
        entry.send(event)
        idle()
        return events()
    }

    private fun sendFromGoneClient(event: DroneServiceEvent) {
        // Skips the client library: the raw message's replyTo is the dead messenger, so any reply
        // the service sends to it throws DeadObjectException.
        entry.messenger!!.send(Message.obtain(null, event.value).apply { replyTo = gone })
        idle()
    }

    private fun startTransfer(start: Date?, end: Date?): Pair<DroneServiceEvent?, Parcelable?> {
        var reply: Pair<DroneServiceEvent?, Parcelable?>? = null
        // The callback runs during idle(); reply!! fails the test if no reply came.
        entry.getAsync(START_FILE_TRANSFER, StartTransferRequest(start, end)) { event, _, data -> reply = event to data }
        idle()
        return reply!!
    }

    @Test
    fun appStartInstallsTheCrashHandler() {
        // Robolectric creates the manifest's application class before the test, so its startup has
        // already run.
        assertTrue(app is ExtensionApplication)
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is CrashHandler)
    }

    @Test
    fun discoversConnectsAndDisconnects() {
        assertEquals(DroneServiceV4::class.java.name, entry.info.serviceInfo.name)
        assertTrue(connected)
        // onBind returns the same binder on every call.
        assertSame(service.get().onBind(Intent()), service.get().onBind(Intent()))
        attach()
        assertEquals(listOf(RESPONSE_CONNECTED), send(START_CONNECTION))
        entry.disconnect(app)
        entry.disconnect(app)
        // Disconnecting twice records only one unbound connection.
        assertEquals(1, shadowOf(app).unboundServiceConnections.size)
        // After disconnect no further reply reaches the handler, so the list still holds only the
        // earlier RESPONSE_CONNECTED.
        assertEquals(listOf(RESPONSE_CONNECTED), send(GET_PRODUCT_INFO))
        service.unbind()
        // Unbinding the service leaves the SDK manager with no product.
        assertNull(DJISDKManager.getInstance().product)
        val early = DroneServiceClient.getAvailableClients(app.packageManager).single()
        early.connect(app, client)
        early.disconnect(app)
        // A client that connects and disconnects before the main looper runs still records its
        // unbind, making two.
        assertEquals(2, shadowOf(app).unboundServiceConnections.size)
    }

    @Test
    fun startConnectionIsRefusedUnlessADroneIsConnected() {
        // No product gives RESPONSE_FAILED, and so does a product whose flight controller is not
        // connected; only a connected one gets RESPONSE_CONNECTED.
        assertEquals(listOf(RESPONSE_FAILED), send(START_CONNECTION))
        attach().flightController.setConnected(false)
        assertEquals(listOf(RESPONSE_FAILED, RESPONSE_FAILED), send(START_CONNECTION))
        attach()
        assertEquals(listOf(RESPONSE_FAILED, RESPONSE_FAILED, RESPONSE_CONNECTED), send(START_CONNECTION))
    }

    @Test
    fun connectivityReachesTheStoredReplyTo() {
        // This START_CONNECTION, sent with no drone, fails, yet the later connectivity replies
        // still reach this client.
        send(START_CONNECTION)
        val drone = attach()
        val callback = DJISDKManager.getInstance().callback
        callback.onComponentChange(BaseProduct.ComponentKey.FLIGHT_CONTROLLER, drone.flightController, null)
        callback.onComponentChange(BaseProduct.ComponentKey.FLIGHT_CONTROLLER, null, drone.flightController)
        Thread.sleep(2500)
        idle()
        // After the component was added, then removed, and a 2.5 s wait, exactly one
        // RESPONSE_CONNECTED has arrived.
        assertEquals(listOf(RESPONSE_FAILED, RESPONSE_CONNECTED), events())
        drone.flightController.setConnected(false)
        drone.flightController.setConnected(true)
        callback.onProductDisconnect()
        idle()
        // Switching the flight controller off and on, then the product-disconnect callback, adds
        // DISCONNECTED, CONNECTED and DISCONNECTED in that order.
        assertEquals(listOf(RESPONSE_FAILED, RESPONSE_CONNECTED, RESPONSE_DISCONNECTED, RESPONSE_CONNECTED, RESPONSE_DISCONNECTED), events())
        // A client that is gone stops neither the service nor the SDK's callbacks
        sendFromGoneClient(GET_PRODUCT_INFO)
        sendFromGoneClient(START_CONNECTION)
        drone.flightController.setConnected(false)
        callback.onProductDisconnect()
        // The five earlier events plus this send's reply make six: the disconnect after the gone
        // client's START_CONNECTION added nothing here, and the service still answers.
        assertEquals(6, send(GET_PRODUCT_INFO).size)
    }

    @Test
    fun productInfoNeedsAConnectedDrone() {
        send(GET_PRODUCT_INFO)
        attach(serial = null)
        send(GET_PRODUCT_INFO)
        attach()
        send(GET_PRODUCT_INFO)
        // With no drone the reply is RESPONSE_FAILED with no data, and a null serial is reported
        // as an empty string.
        assertEquals(listOf(RESPONSE_FAILED to null, RESPONSE_PRODUCT_INFO to ProductInfoResponse("Mavic", ""),
            RESPONSE_PRODUCT_INFO to ProductInfoResponse("Mavic", "SN-1")), replies)
    }

    @Test
    fun transfersTheMediaInsideTheDates() {
        val kept = listOf(file("a.jpg", t0 + 1000), file("b.mp4", t0 + 2000), file("c.mov", t0 + 3000), file("d.dng", t0 + 4000))
        // With the range t0 to t0 + 10000, f.jpg at t0 and g.jpg at t0 + 10000 fall out, so both
        // ends are excluded; h.mp4 is before the range and e.txt is not a media type, leaving the
        // four kept files.
        file("e.txt", t0 + 5000); file("f.jpg", t0); file("g.jpg", t0 + 10_000); file("h.mp4", t0 - 1000)
        attach()
        send(START_CONNECTION)
        // The started reply comes through getAsync and carries the count, 4.
        assertEquals(RESPONSE_FILE_TRANSFER_STARTED to StartTransferResponse(4), startTransfer(Date(t0), Date(t0 + 10_000)))
        val progress = kept.flatMap { listOf(RESPONSE_FILE_PROGRESS to TransferProgressResponse(path(it), 100.0),
            RESPONSE_FILE_TRANSFERRED to FileTransferredResponse(path(it))) }
        // Each kept file gives a progress reply at 100.0 and then a transferred reply, in the
        // order a, b, c, d, followed by one completed reply.
        assertEquals(listOf(RESPONSE_CONNECTED to null) + progress + (RESPONSE_FILE_TRANSFER_COMPLETED to null), replies)
        assertEquals(kept.map { it.name }, transfer.list()!!.sorted())
        kept.forEach { assertEquals(it.name, File(transfer, it.name).readText()) }
        // With no dates, every media file counts: 7 of the 8, all but e.txt, even though four of
        // them are already in the transfer folder.
        assertEquals(StartTransferResponse(7), startTransfer(null, null).second)
    }

    @Test
    fun transferFailuresAndStop() {
        attach(card = null)
        send(START_CONNECTION)
        assertEquals(RESPONSE_FAILED to null, startTransfer(null, null))
        attach(card = File(sdCard, "missing"))
        assertEquals(RESPONSE_FILE_TRANSFER_FAILED to null, startTransfer(null, null))
        attach()
        // No SD card gives RESPONSE_FAILED; a card folder that does not exist, or one that is
        // still empty, gives RESPONSE_FILE_TRANSFER_FAILED.
        assertEquals(RESPONSE_FILE_TRANSFER_FAILED to null, startTransfer(null, null))
        val (a, b) = listOf(file("a.jpg"), file("b.jpg"), file("c.jpg"))
        // A directory named b.jpg in the transfer folder stops b.jpg from being copied.
        File(transfer, "b.jpg").mkdir()
        // The count is still 3; the failure comes afterwards.
        assertEquals(StartTransferResponse(3), startTransfer(null, null).second)
        assertEquals(listOf(RESPONSE_CONNECTED, RESPONSE_FILE_PROGRESS, RESPONSE_FILE_TRANSFERRED,
            RESPONSE_FILE_TRANSFER_FAILED), events())
        assertEquals(FileTransferredResponse(path(a)), replies[2].second)
        assertEquals(path(b), (replies[3].second as TransferErrorResponse).filePath)
        // a is transferred, b fails with its path, and the transfer stops, so c is never copied.
        assertFalse(File(transfer, "c.jpg").exists())
        // STOP_FILE_TRANSFER answers RESPONSE_SUCCESS after the failed transfer.
        assertEquals(RESPONSE_SUCCESS, send(STOP_FILE_TRANSFER).last())
    }

    @Test
    fun lowSpaceIsReportedThenRetried() {
        file("a.jpg")
        attach()
        send(START_CONNECTION)
        space(1000)
        // A thread restores the space after 300 ms, so there is one low-storage reply before the
        // file is copied.
        thread { Thread.sleep(300); space(400_000) }
        startTransfer(null, null)
        assertEquals(listOf(RESPONSE_CONNECTED, RESPONSE_LOW_STORAGE_SPACE, RESPONSE_FILE_PROGRESS,
            RESPONSE_FILE_TRANSFERRED, RESPONSE_FILE_TRANSFER_COMPLETED), events())
        // Space that stays low through every retry (about four minutes) fails the file
        replies.clear()
        space(1000)
        assertEquals(RESPONSE_FILE_TRANSFER_STARTED, startTransfer(null, null).first)
        // 50 low-storage replies, then a failure for the file, while the started reply still
        // reaches the getAsync callback first.
        assertEquals(List(50) { RESPONSE_LOW_STORAGE_SPACE } + RESPONSE_FILE_TRANSFER_FAILED, events())
        assertEquals(path(File(sdCard, "a.jpg")), (replies.last().second as TransferErrorResponse).filePath)
    }

    @Test
    fun destroyConnectionDropsTheDrone() {
        attach()
        assertEquals(listOf(RESPONSE_SUCCESS), send(DESTROY_CONNECTION))
        // DESTROY_CONNECTION answers RESPONSE_SUCCESS and leaves the SDK manager with no product.
        assertNull(DJISDKManager.getInstance().product)
    }

    @Test
    fun transferStartsBeforeAnyPlainSend() {
        val a = file("a.jpg")
        attach()
        // No START_CONNECTION or other plain send comes first, yet the transfer starts and copies
        // the file.
        assertEquals(RESPONSE_FILE_TRANSFER_STARTED to StartTransferResponse(1), startTransfer(null, null))
        assertEquals(a.readText(), File(transfer, a.name).readText())
    }

    @Test
    fun errorsAndUnknownCodes() {
        BaseProduct(null, "SN-1", sdCard).also { DJISDKManager.getInstance().attachDrone(it) }
        var failure: Pair<Parcelable?, ErrorResponse?>? = null
        // The drone has no model name to report
        entry.getAsync(GET_PRODUCT_INFO, null) { event, msg, data ->
            failure = data to resolveFromMessage<ErrorResponse>(event!!, msg)
        }
        idle()
        // The failure reply carries no Parcelable; the error is read from the message, and its
        // description starts with the exception's class name.
        assertNull(failure!!.first)
        assertTrue(failure!!.second!!.description.startsWith("java.lang.NullPointerException"))
        // Neither the raw unknown code 99 nor GET_EXTENSION_VERSION adds a reply to the handler's
        // list.
        entry.messenger!!.send(Message.obtain(null, 99))
        assertEquals(emptyList<DroneServiceEvent>(), send(GET_EXTENSION_VERSION))
    }
}
