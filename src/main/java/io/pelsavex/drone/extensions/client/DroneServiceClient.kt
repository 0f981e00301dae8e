/*
 * Discovers installed services that answer the drone service action and wraps each one for
 * connecting.
 */
package io.pelsavex.drone.extensions.client

import android.content.Intent
import android.content.pm.PackageManager

object DroneServiceClient {

    private var actionId = "io.pelsavex.drone.extensions.DroneService"

    fun getAvailableClients(packageManager: PackageManager): List<DroneServiceEntry> {
        val implicitIntent = Intent(actionId)
        // Returns an empty list when no installed service declares the action.
        return packageManager.queryIntentServices(implicitIntent, 0)
            .map {
                DroneServiceEntry(it)
            }
    }
}
