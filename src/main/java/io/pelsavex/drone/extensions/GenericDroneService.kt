/*
 * Exposes a drone service to binding clients through one Messenger per service instance. The
 * Messenger is built on the first bind from handlerFactory, using the application context, and
 * later binds return its binder.
 */
package io.pelsavex.drone.extensions

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Messenger

abstract class GenericDroneService<T : DroneServiceHandler>(val handlerFactory: (context: Context) -> Handler) : Service() {

    private var messenger: Messenger? = null

    override fun onBind(intent: Intent?): IBinder {
        if (messenger == null) {
            // The lock is the class object, so it is shared across every subclass and instance.
            synchronized(GenericDroneService::class.java) {
                if (messenger == null) {
                    val handler = handlerFactory(applicationContext)
                    messenger = Messenger(handler)
                }
            }
        }
        return messenger!!.binder
    }
}
