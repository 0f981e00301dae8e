/*
 * Installs a process-wide crash handler, multidex and Helper as the base context attaches, and
 * exposes the SDK manager's current product through a static accessor.
 */
package io.pelsavex.dji.v4

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex
import com.secneo.sdk.Helper
import dji.sdk.base.BaseProduct
import dji.sdk.sdkmanager.DJISDKManager
import io.pelsavex.drone.extensions.utils.CrashHandler

class ExtensionApplication : Application() {
    companion object {
        /**
         * Synchronized on the companion object, so concurrent callers read the product one at a
         * time.
         */
        @Synchronized
        fun getProduct(): BaseProduct? {
            return DJISDKManager.getInstance().product
        }
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Set the new default handler
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler())
        MultiDex.install(this)
        Helper.install(this)
    }


}
