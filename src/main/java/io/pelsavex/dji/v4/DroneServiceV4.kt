/*
 * Logs each bind and unbind, destroys the DJI SDK on unbind before delegating to
 * GenericDroneService, and gives that base class a factory that builds a DroneServiceHandlerV4
 * from a Context.
 */
package io.pelsavex.dji.v4

import android.content.Intent
import android.os.IBinder

import dji.sdk.sdkmanager.DJISDKManager

import io.pelsavex.drone.extensions.GenericDroneService

import org.slf4j.LoggerFactory

class DroneServiceV4 : GenericDroneService<DroneServiceHandlerV4>({
    context -> DroneServiceHandlerV4(context)
}
) {

    companion object {
        private val logger = LoggerFactory.getLogger(DroneServiceV4::class.java)
    }

    override fun onBind(intent: Intent?): IBinder {
        logger.debug("Bind $intent")
        return super.onBind(intent)
    }

    override fun onUnbind(intent: Intent?): Boolean {
        logger.debug("Unbind $intent")
        DJISDKManager.getInstance().destroy()
        return super.onUnbind(intent)
    }

}
