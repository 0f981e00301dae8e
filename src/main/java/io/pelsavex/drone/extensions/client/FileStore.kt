package io.pelsavex.drone.extensions.client

import android.os.Environment
import java.io.File

class FileStore {
    companion object {
        /**
         * Fixed paths under the external storage root: AeroVault, plus its transfer subfolder.
         */
        private val pelsaVexDirectory = File(Environment.getExternalStorageDirectory().absolutePath, "AeroVault")
        private val transferDirectory = File(pelsaVexDirectory.absolutePath, "transfer")
        fun getPelsaVexFolder(): File {
            // Ensure the section directory exists
            if (!pelsaVexDirectory.exists()) {
                pelsaVexDirectory.mkdirs()
            }
            return pelsaVexDirectory
        }

        fun getTransferFolder(): File {
            // Ensure the section directory exists
            if (!transferDirectory.exists()) {
                // mkdirs also creates a missing AeroVault parent, so this works without calling
                // getPelsaVexFolder first.
                transferDirectory.mkdirs()
            }
            return transferDirectory
        }
    }
}
