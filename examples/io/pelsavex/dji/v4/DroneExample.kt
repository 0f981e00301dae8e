/*
 * Runs the drone extension service in the same process under Robolectric and talks to it through
 * the client library as another app would, printing every request and reply. The service is
 * created and its binder registered for bindService, and the transfer folder gets a free-space
 * figure. The client then discovers the service, connects, and sends START_CONNECTION once before
 * and once after a product is attached. It follows with a product-info request, a transfer over
 * the given date range, a stop and a teardown. Last, it lists the transfer folder and compares
 * each file's bytes with the file of the same name in the sdcard folder.
 */
package io.pelsavex.dji.v4

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.os.Message
import android.os.Parcelable
import dji.sdk.base.BaseProduct
import dji.sdk.sdkmanager.DJISDKManager
import io.pelsavex.drone.extensions.client.DroneServiceClient
import io.pelsavex.drone.extensions.client.FileStore
import io.pelsavex.drone.extensions.client.IDroneServiceHandler
import io.pelsavex.drone.extensions.common.DroneServiceEvent
import io.pelsavex.drone.extensions.models.StartTransferRequest
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date

/**
 * Runs the extension app under Robolectric and uses it as a client app would. Input, as system
 * properties: sdcard (a folder), model, serial, and optionally from and to (yyyy-MM-dd).
 */
@RunWith(RobolectricTestRunner::class)
class DroneExample {
    /**
     * Turns a yyyy-MM-dd property into local midnight; a missing or blank property gives null,
     * which leaves that end of the transfer range open, and a malformed one throws
     * DateTimeParseException.
     */
    private fun date(name: String) = System.getProperty(name)?.takeIf { it.isNotBlank() }
        ?.let { Date.from(LocalDate.parse(it).atStartOfDay(ZoneId.systemDefault()).toInstant()) }

    /**
     * Runs every message queued on the main looper, so a send and the replies it causes are
     * handled before the next step.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun print(event: DroneServiceEvent?, data: Parcelable?) =
        println("reply: ${event?.javaClass?.simpleName}${data?.let { " $it" } ?: ""}")

    @Test
    fun run() {
        // Android's part: the app is created from the manifest; bindService reaches the service
        val app = RuntimeEnvironment.getApplication()
        // Creates the service through its lifecycle; the binder from onBind is what bindService
        // hands the client below.
        val service = Robolectric.buildService(DroneServiceV4::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, DroneServiceV4::class.java), service.onBind(Intent()))
        val transfer = FileStore.getTransferFolder()
        // Copies the folder's real usable space into ShadowStatFs so the service's free-space
        // check sees real numbers; the block count is capped at Int.MAX_VALUE because
        // registerStats takes ints.
        val blocks = (transfer.usableSpace / ShadowStatFs.BLOCK_SIZE).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
        ShadowStatFs.registerStats(transfer, blocks, blocks, blocks)

        // The client app's part
        val entry = DroneServiceClient.getAvailableClients(app.packageManager).first()
        // The idle() after this lets the binding finish and onConnected run before anything is
        // sent.
        entry.connect(app, object : IDroneServiceHandler {
            override fun onConnected() = println("connected to ${entry.info.serviceInfo.name}")
            override fun onDisconnected() = println("disconnected")
            override fun onResponseReceived(event: DroneServiceEvent, msg: Message, data: Parcelable?) = print(event, data)
        })
        idle()
        // Idling after each send prints its replies before the next command goes out.
        fun send(event: DroneServiceEvent) {
            println("send: ${event.javaClass.simpleName}")
            entry.send(event)
            idle()
        }

        // No product is attached yet, so this first START_CONNECTION is expected to fail.
        send(DroneServiceEvent.START_CONNECTION)
        println("attaching the stand-in drone (behind the registration check)")
        val sdCard = File(System.getProperty("sdcard"))
        // attachDrone makes this product the SDK manager's current one; its SD card is the sdcard
        // folder, which the transfer copies from.
        DJISDKManager.getInstance().attachDrone(BaseProduct(System.getProperty("model"), System.getProperty("serial"), sdCard))
        send(DroneServiceEvent.START_CONNECTION)
        send(DroneServiceEvent.GET_PRODUCT_INFO)
        val request = StartTransferRequest(date("from"), date("to"))
        println("getAsync: START_FILE_TRANSFER $request")
        // getAsync hands the START_FILE_TRANSFER reply to this lambda, while the progress and
        // completion replies still arrive through onResponseReceived.
        entry.getAsync(DroneServiceEvent.START_FILE_TRANSFER, request) { event, _, data -> print(event, data) }
        idle()
        send(DroneServiceEvent.STOP_FILE_TRANSFER)
        send(DroneServiceEvent.DESTROY_CONNECTION)
        println("transfer folder $transfer:")
        // listFiles() returns null when the folder is missing, which !! turns into an exception;
        // sorting keeps the order stable between runs, and readBytes throws if the SD card has no
        // file of that name.
        transfer.listFiles()!!.sorted().forEach {
            println("  ${it.name} ${it.length()} bytes, same as the SD card's: ${it.readBytes().contentEquals(File(sdCard, it.name).readBytes())}")
        }
        entry.disconnect(app)
    }
}
