/*
 * Translates service requests into calls on the version 4 DJI SDK and answers them through
 * Messengers. onActionReceived stores the sender's Messenger for non-MAVLink messages and
 * dispatches by event type. startConnection registers the app and reports a connection once a
 * flight controller appears. startFileTransfer switches the camera to download mode, lists the SD
 * card, filters its files and queues them on a MediaDownloaderV4. SDK callbacks, the timer thread
 * and the request handlers all read the shared replyTo and mediaDownloader fields, so a later
 * request changes where asynchronous events are sent.
 */
package io.pelsavex.dji.v4

import android.content.Context
import android.os.Message
import android.os.Messenger
import android.os.Parcelable
import android.os.RemoteException

import dji.common.camera.SettingsDefinitions
import dji.common.error.DJIError
import dji.common.error.DJISDKError
import dji.keysdk.FlightControllerKey
import dji.keysdk.KeyManager
import dji.keysdk.ProductKey
import dji.sdk.base.BaseComponent
import dji.sdk.base.BaseProduct
import dji.sdk.media.MediaFile
import dji.sdk.media.MediaManager
import dji.sdk.sdkmanager.DJISDKInitEvent
import dji.sdk.sdkmanager.DJISDKManager

import io.pelsavex.drone.extensions.DroneServiceHandler
import io.pelsavex.drone.extensions.common.DroneServiceEvent
import io.pelsavex.drone.extensions.models.ErrorResponse
import io.pelsavex.drone.extensions.models.ProductInfoResponse
import io.pelsavex.drone.extensions.models.StartTransferRequest
import io.pelsavex.drone.extensions.models.StartTransferResponse

import java.util.Date
import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.runBlocking

import org.slf4j.LoggerFactory

/**
 * Built by DroneServiceV4's factory; the Context given there is passed to SDK registration.
 */
class DroneServiceHandlerV4(private val context: Context) : DroneServiceHandler() {

    companion object {
        private val logger = LoggerFactory.getLogger(DroneServiceHandlerV4::class.java)
        /**
         * Sends the event to the replyTo stored at that moment; while none is stored, the change
         * is only logged.
         */
        private fun onComponentConnectivityChanged(self: DroneServiceHandlerV4, connected: Boolean) {
            logger.debug("onComponentConnectivityChanged: $connected")

            if (connected) {
                val replyTo = self.replyTo ?: return
                self.reply(replyTo, DroneServiceEvent.RESPONSE_CONNECTED)
            } else {
                val replyTo = self.replyTo ?: return
                self.reply(replyTo, DroneServiceEvent.RESPONSE_DISCONNECTED)
            }
        }

        /**
         * Runs in the camera mode callback. It refreshes the SD card list, then builds the queue
         * and starts downloads inside the refresh callback. The cast of requestData holds because
         * startFileTransfer calls this only after its type check.
         */
        private fun initializeMediaDownloads(
            mediaManager: MediaManager,
            self: DroneServiceHandlerV4,
            replyTo: Messenger?,
            requestData: Parcelable?,
        ) {
            mediaManager.refreshFileListOfStorageLocation(
                SettingsDefinitions.StorageLocation.SDCARD,
            ) { e ->
                val files = mediaManager.sdCardFileListSnapshot

                // All three cases fail before a new downloader is assigned, so any earlier
                // downloader stays in place.
                if (e != null || files === null || files.isEmpty()) {
                    self.reply(replyTo, DroneServiceEvent.RESPONSE_FILE_TRANSFER_FAILED)
                    return@refreshFileListOfStorageLocation
                }

                logger.debug("Initialize file transfer: {}", requestData)

                // Replaces any earlier downloader. Progress and completion are reported to the
                // stored replyTo, not to the replyTo passed in, and dropped while none is stored.
                self.mediaDownloader = MediaDownloaderV4(self, self.replyTo) {
                    self.reply(self.replyTo, DroneServiceEvent.RESPONSE_FILE_TRANSFER_COMPLETED)
                }

                // Filter by media type
                val mediaFileList = ArrayList<MediaFile>()
                for (item in files) {
                    // Only JPEG, MP4, MOV and RAW_DNG pass; any other media type is never queued.
                    if (item.mediaType == MediaFile.MediaType.JPEG ||

                        item.mediaType == MediaFile.MediaType.MP4 ||
                        item.mediaType == MediaFile.MediaType.MOV ||

                        item.mediaType == MediaFile.MediaType.RAW_DNG
                    )
                        mediaFileList.add(item)

                }

                // Filter by the requested creation date range, both bounds exclusive
                val filteredMedia = ArrayList<MediaFile>()
                for (item in mediaFileList) {
                    // timeCreated is read as milliseconds since the epoch.
                    val currentDate = Date(item.timeCreated)

                    val request = requestData as StartTransferRequest
                    // Example: with startDate 10:00 and endDate 12:00, files created at 10:00 or
                    // 12:00 are skipped and one at 11:00 is kept; a null bound leaves that side
                    // open.
                    if (request.startDate !== null && !currentDate.after(request.startDate)) {
                        // Skipping media file because not after start date
                        continue
                    } else if (request.endDate !== null && !currentDate.before(request.endDate)) {
                        // Skipping media file because not before end date
                        continue
                    }

                    filteredMedia.add(item)
                }

                // Enqueue media files
                for (item in filteredMedia) {
                    self.mediaDownloader?.enqueue(item)

                    logger.debug(
                        String.format(
                            "Added file to queue: {name: %s, timeCreated: %s ()}",
                            item.fileName, Date(item.timeCreated).toString(),
                        ),
                    )
                }

                // The count is taken after enqueueing, or 0 if the downloader was set to null in
                // the meantime. This reply goes to the request's Messenger, unlike later progress
                // and completion.
                self.reply(
                    replyTo, DroneServiceEvent.RESPONSE_FILE_TRANSFER_STARTED, StartTransferResponse(
                        self.mediaDownloader?.pendingCount ?: 0,
                    ),
                )

                // Start downloads
                runBlocking {
                    // Blocks the refresh callback's thread until awaitNext returns; if
                    // stopFileTransfer has already cleared the field, nothing is started.
                    self.mediaDownloader?.awaitNext()
                }
            }
        }
    }

    /**
     * Replaced by each successful list refresh and set to null by stopFileTransfer.
     */
    private var mediaDownloader: MediaDownloaderV4? = null

    /**
     * Messenger of the latest non-MAVLink request; SDK callbacks, the timer task and the
     * downloader report here, not to the Messenger of the request that started them.
     */
    private var replyTo: Messenger? = null

    /**
     * One listener per handler, attached by the timer task to each new flight controller, so every
     * flight controller reports through it.
     */
    private val componentListener =
        BaseComponent.ComponentListener { isConnected: Boolean ->
            onComponentConnectivityChanged(
                this, isConnected,
            )
        }

    /**
     * Any exception thrown synchronously by a handler becomes RESPONSE_FAILED carrying its text,
     * sent to this message's replyTo. Work done later in SDK callbacks is outside this try.
     */
    override suspend fun onActionReceived(
        eventType: DroneServiceEvent,
        msg: Message,
        isMAVLinkMessage: Boolean,
        requestData: Parcelable?,
    ) {
        logger.debug("onActionReceived action: ${eventType.value}")

        // MAVLink messages leave replyTo unchanged, so events keep going to the last non-MAVLink
        // sender.
        if (!isMAVLinkMessage)
            this.replyTo = msg.replyTo

        try {
            when (eventType) {
                DroneServiceEvent.START_CONNECTION -> this.startConnection()
                DroneServiceEvent.START_FILE_TRANSFER -> this.startFileTransfer(msg, requestData)
                DroneServiceEvent.STOP_FILE_TRANSFER -> this.stopFileTransfer(msg)
                DroneServiceEvent.DESTROY_CONNECTION -> this.destroyConnection(msg)
                DroneServiceEvent.GET_PRODUCT_INFO -> this.fetchProductInfo(msg)
                else -> logger.warn("Not implemented event triggered")
            }
        } catch (e: Exception) {
            this.reply(msg.replyTo, DroneServiceEvent.RESPONSE_FAILED, ErrorResponse(e.toString()))
        }
    }

    private suspend fun fetchProductInfo(msg: Message) {
        val isConnected = KeyManager.getInstance().getValue(
            FlightControllerKey.create(
                FlightControllerKey.CONNECTION,
            ),
        )

        // An unknown connection state is not treated as disconnected
        if (isConnected == false) {
            logger.debug("onGetProductInfo failed, product not connected")
            this.reply(msg.replyTo, DroneServiceEvent.RESPONSE_FAILED)
            return
        }

        // A missing model value still passes through toString and gives the text null.
        val model = KeyManager.getInstance().getValue(ProductKey.create(ProductKey.MODEL_NAME))
            .toString()

        // A null serial number becomes an empty string.
        val serialNumber = DJIKeyHelper.getValue(
            FlightControllerKey.create(FlightControllerKey.SERIAL_NUMBER),
        ) as String? ?: ""

        val productInfoResponse = ProductInfoResponse(model, serialNumber)
        this.reply(msg.replyTo, DroneServiceEvent.RESPONSE_PRODUCT_INFO, productInfoResponse)
    }

    /**
     * Reports success as soon as destroy returns.
     */
    private fun destroyConnection(msg: Message) {
        DJISDKManager.getInstance().destroy()
        this.reply(msg.replyTo, DroneServiceEvent.RESPONSE_SUCCESS)
    }

    /**
     * Replies to the stored replyTo, not to msg.replyTo, so it relies on onActionReceived having
     * set it. With a connected product it replies at once and skips registration.
     */
    private fun startConnection() {
        val product = ExtensionApplication.getProduct()

        if (product !== null) {
            if (product.isConnected) {
                reply(replyTo, DroneServiceEvent.RESPONSE_CONNECTED)
                return
            }
        }

        DJISDKManager.getInstance().registerApp(context, object : DJISDKManager.SDKManagerCallback {
            override fun onRegister(djiError: DJIError) {
                // Only REGISTRATION_SUCCESS leads to startConnectionToProduct; any other result is
                // reported as RESPONSE_FAILED and no connection is attempted.
                if (djiError == DJISDKError.REGISTRATION_SUCCESS) {
                    logger.debug("App registration: " + DJISDKError.REGISTRATION_SUCCESS.description)
                    DJISDKManager.getInstance().startConnectionToProduct()
                } else {
                    reply(replyTo, DroneServiceEvent.RESPONSE_FAILED)
                }
                logger.debug(djiError.description)

            }

            override fun onProductDisconnect() {
                logger.debug("onProductDisconnect")
                reply(replyTo, DroneServiceEvent.RESPONSE_DISCONNECTED)
            }

            override fun onProductChanged(baseProduct: BaseProduct) {
                logger.debug(String.format("onProductChanged: %s", baseProduct))
            }

            override fun onProductConnect(baseProduct: BaseProduct) {
                logger.debug(String.format("onProductConnect newProduct:%s", baseProduct))
            }

            override fun onComponentChange(
                componentKey: BaseProduct.ComponentKey,
                oldComponent: BaseComponent?,
                newComponent: BaseComponent?,
            ) {
                // Only a non-null flight controller starts the delayed attach; other components
                // and removals are only logged.
                if (newComponent != null && componentKey == BaseProduct.ComponentKey.FLIGHT_CONTROLLER) {
                    // Each matching change creates its own Timer. It fires once, on its own
                    // thread, 2000 ms later, and then ends that thread.
                    val timer = Timer()
                    // Attach the connectivity listener once the flight controller has settled
                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            newComponent.setComponentListener(componentListener)
                            // Connection is reported here, 2000 ms after the flight controller
                            // appears, and not in onProductConnect.
                            reply(replyTo, DroneServiceEvent.RESPONSE_CONNECTED)
                            timer.cancel()
                        }
                    }, 2000)
                }

                logger.debug(
                    String.format(
                        "onComponentChange key:%s, oldComponent:%s, newComponent:%s",
                        componentKey,
                        oldComponent,
                        newComponent,
                    ),
                )
            }

            // Init and database progress are ignored; only registration, product and component
            // events produce replies.
            override fun onInitProcess(djisdkInitEvent: DJISDKInitEvent, i: Int) {

            }

            override fun onDatabaseDownloadProgress(current: Long, total: Long) {

            }

        })
    }

    /**
     * Without a MediaManager it fails at once; a request body of another type is only logged. The
     * request's Messenger is kept for the started and failed replies of the transfer.
     */
    private fun startFileTransfer(msg: Message, requestData: Parcelable?) {
        val product = ExtensionApplication.getProduct()
        val mediaManager = product?.camera?.mediaManager

        if (mediaManager == null) {
            this.reply(msg.replyTo, DroneServiceEvent.RESPONSE_FAILED)
            return
        }

        if (requestData !is StartTransferRequest) {
            logger.debug("Request data is not from type 'StartTransferRequest'")
            return
        }

        val replyTo = msg.replyTo

        // The product is looked up again for the mode change, while the list refresh uses the
        // mediaManager found above.
        ExtensionApplication.getProduct()?.camera?.setMode(
            SettingsDefinitions.CameraMode.MEDIA_DOWNLOAD,
        ) { djiError ->
            initializeMediaDownloads(mediaManager, this, replyTo, requestData)
        }
    }

    /**
     * Clears the queue and the field, so a later enqueue or awaitNext in initializeMediaDownloads
     * finds null. A RemoteException from send reaches onActionReceived, which turns it into
     * RESPONSE_FAILED.
     */
    @Throws(RemoteException::class)
    private fun stopFileTransfer(msg: Message) {
        this.mediaDownloader?.clearQueue()
        this.mediaDownloader = null
        msg.replyTo?.send(this.obtainMessage(DroneServiceEvent.RESPONSE_SUCCESS.value))
    }
}
