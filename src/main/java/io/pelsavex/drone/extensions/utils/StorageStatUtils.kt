/*
 * Reports free, total and used megabytes for the filesystem holding a path, using StatFs block
 * counts times block size.
 */
package io.pelsavex.drone.extensions.utils

import android.os.StatFs

object StorageStatUtils {

    fun freeSpaceMB(path: String): Long {
        val stat = StatFs(path)
        return (toMB(stat.availableBlocksLong * stat.blockSizeLong))
    }

    fun toMB(value: Long): Long {
        // Integer division truncates, e.g. 1,572,864 bytes gives 1 MB.
        return value / (1024 * 1024)
    }

    fun totalSpaceMB(path: String): Long {
        val stat = StatFs(path)
        return (toMB(stat.blockCountLong * stat.blockSizeLong))
    }

    fun usedSpaceMB(path: String): Long {
        return totalSpaceMB(path) - freeSpaceMB(path)
    }
}
