/*
 * Downloads queued media files one at a time into the transfer folder and reports progress,
 * completion, low storage and failures to replyTo through the handler. awaitNext starts the chain.
 * Each successful download calls next again from its listener, so the queue drains in order. When
 * the queue is empty, the callback runs. A failed space check or a failed download stops the chain
 * without running the callback.
 */
package io.pelsavex.dji.v4

import android.os.Messenger
import dji.common.error.DJIError
import dji.sdk.media.DownloadListener
import dji.sdk.media.MediaFile
import io.pelsavex.drone.extensions.client.FileStore
import io.pelsavex.drone.extensions.common.DroneServiceEvent
import io.pelsavex.drone.extensions.models.FileTransferredResponse
import io.pelsavex.drone.extensions.models.TransferErrorResponse
import io.pelsavex.drone.extensions.models.TransferProgressResponse
import io.pelsavex.drone.extensions.utils.StorageStatUtils
import io.pelsavex.drone.extensions.utils.retryIO
import kotlinx.coroutines.runBlocking
import org.slf4j.LoggerFactory
import java.io.File
import java.io.IOException
import java.util.LinkedList
import java.util.Queue

class MediaDownloaderV4(
    val handler: DroneServiceHandlerV4,
    val replyTo: Messenger?,
    private val callback: () -> Unit
) {
    private val queue: Queue<MediaFile> = LinkedList<MediaFile>()

    /**
     * Counts only files not yet started, because the file being downloaded has already been
     * removed from the queue.
     */
    val pendingCount: Int
        get() = queue.size

    fun enqueue(mediaFile: MediaFile) {
        queue.add(mediaFile)
    }

    fun clearQueue() {
        queue.clear()
    }

    suspend fun awaitNext() {
        next()
    }

    private suspend fun next() {
        // An empty queue ends the chain: the callback runs and nothing is fetched.
        val item: MediaFile = queue.peek() ?: run {
            callback()
            return
        }
        val path = File(FileStore.getTransferFolder(), item.fileName).absolutePath
        // Retry until there is enough free space for the file; space still low after the last try
        // fails the file
        try {
            retryIO(times = 50, initialDelay = 1000, maxDelay = 5000) {
                val appFreeSpaceMB: Long = StorageStatUtils.freeSpaceMB(FileStore.getTransferFolder().absolutePath)
                // Free space needs at least 1,200 MB and must exceed the file size. For example,
                // 3,000 MB free with a 2,000 MB file passes. 1,500 MB free with a 1,600 MB file
                // fails, and 1,000 MB free fails for any file.
                if (appFreeSpaceMB < 1_200 || appFreeSpaceMB <= StorageStatUtils.toMB(item.fileSize.toLong())) {
                    logger.warn("low space: {} MB", appFreeSpaceMB)
                    handler.reply(replyTo, DroneServiceEvent.RESPONSE_LOW_STORAGE_SPACE)
                    throw IOException("Low memory")
                }
            }
        } catch (e: IOException) {
            // The file stays at the head of the queue, so a later awaitNext tries it again.
            handler.reply(replyTo, DroneServiceEvent.RESPONSE_FILE_TRANSFER_FAILED, TransferErrorResponse(path, e.toString()))
            return
        }

        // Removed only after the space check passes, so if it fails, the file stays at the head.
        queue.remove()
        // The fetch is asynchronous, so next returns at once and DownloadHandler continues the
        // chain.
        item.fetchFileData(FileStore.getTransferFolder(), null, DownloadHandler(path))
    }

    inner class DownloadHandler(private val path: String) : DownloadListener<String> {

        override fun onStart() {
        }

        override fun onRateUpdate(total: Long, current: Long, persize: Long) {
            // For example, current 512 of total 2048 gives 25.0, which is floored before it is
            // reported.
            val progress = 100.0 * current / total
            logger.debug(
                "File transfer onRateUpdate total: $total; current: $current; persize: $persize; progress: ${
                    Math.floor(
                        progress
                    )
                }%"
            )
            handler.reply(
                replyTo,
                DroneServiceEvent.RESPONSE_FILE_PROGRESS,
                TransferProgressResponse(path, Math.floor(progress))
            )
        }

        fun handleTransferred(file: String?) {
            handler.reply(
                replyTo,
                DroneServiceEvent.RESPONSE_FILE_TRANSFERRED,
                FileTransferredResponse(path)
            )
            // runBlocking lets this non-suspending listener call the suspend next. It blocks the
            // listener thread through the next space check and the start of the next fetch.
            runBlocking {
                // Download next file
                next()
            }
            // This runs only after next returns, so it logs after the following file has started
            // or the callback has run.
            logger.info("File transferred: $path")
        }

        override fun onProgress(total: Long, current: Long) {
        }

        override fun onSuccess(file: String?) {
            handleTransferred(file)
        }

        override fun onFailure(error: DJIError?) {
            // A null error sends no reply but is still logged. In both cases next is not called,
            // so the remaining queued files wait for another awaitNext.
            if (error != null) {
                handler.reply(
                    replyTo,
                    DroneServiceEvent.RESPONSE_FILE_TRANSFER_FAILED,
                    TransferErrorResponse(path, error.toString())
                )
            }
            logger.error("File transfer failed: $error")
        }

        override fun onRealtimeDataUpdate(bytes: ByteArray?, size: Long, isLastData: Boolean) {
        }
    }

    companion object {
        private val logger = LoggerFactory.getLogger(MediaDownloaderV4::class.java)
    }
}
