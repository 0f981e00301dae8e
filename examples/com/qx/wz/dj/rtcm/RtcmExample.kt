/*
 * Runs the correction manager the way a caller would and prints each step and each callback, so a
 * run can be followed from the console output. Options are built from system properties with a
 * listener attached, then init and requestUpdates start the client. The run then sends a GGA
 * sentence, changes the coordinate system, reads back the account, queries plans and sets a retry
 * policy. It ends with removeUpdates and close, and settle() follows each group of calls so their
 * results print before the next step.
 */
package com.qx.wz.dj.rtcm

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.CountDownLatch

/**
 * Uses the correction client as a caller would, under Robolectric, with the native stand-in.
 * Input, as system properties: dss, dsk, deviceId, deviceType.
 */
@RunWith(RobolectricTestRunner::class)
class RtcmExample {
    /**
     * Implements both listener interfaces, so one object can go to requestUpdates, queryPlan and
     * the options; name tells the registrations apart in the output.
     */
    private class Listener(val name: String) : QxRtcmListener, QxRtcmPlanQueryListener {
        override fun onRtcmChanged(rtcmSnippet: RtcmSnippet) = println("$name: rtcm data, ${rtcmSnippet.data.size} bytes")
        override fun onStatusChanged(status: Int, message: String?) = println("$name: status $status${message?.let { " $it" } ?: ""}")
        override fun onRtcmPlanQueryChanged(plans: List<QxRtcmPlan>) = println("$name: plans ${plans.map { "type ${it.type} time ${it.time}" }}")
    }

    @Test
    fun run() {
        // Sends android.util.Log output, including what BLog writes, to standard output so it
        // appears among the printlns in order.
        ShadowLog.stream = System.out
        val manager = QxRtcmManger.getIntance()
        // Finds the manager's worker by its thread name; first() throws NoSuchElementException if
        // no thread called qx-rtcm is running, and the cast fails if it is not a HandlerThread.
        val worker = Thread.getAllStackTraces().keys.first { it.name == "qx-rtcm" } as HandlerThread
        // Commands run on the qx-rtcm thread; callbacks come on the main looper
        fun settle() = repeat(4) {
            val done = CountDownLatch(1)
            // The latch opens only when the worker reaches this post, after every command queued
            // before it; await has no timeout, so a stuck worker hangs the run.
            Handler(worker.looper).post { done.countDown() }
            done.await()
            shadowOf(Looper.getMainLooper()).idle()
        }
        val options = Options.Builder().context(RuntimeEnvironment.getApplication())
            .dss(System.getProperty("dss")).dsk(System.getProperty("dsk"))
            .deviceId(System.getProperty("deviceId")).deviceType(System.getProperty("deviceType"))
            .rtcmListener(Listener("options listener")).build()
        val listener = Listener("listener")
        println("init, requestUpdates")
        manager.init(options)
        manager.requestUpdates(listener)
        settle()
        println("sendGga")
        manager.sendGga("\$GPGGA,120000.00,3110.4700,N,12123.2600,E,1,12,0.9,10.0,M,8.0,M,,*47")
        println("setCoordinateSystem 2")
        manager.setCoordinateSystem(2)
        settle()
        // Read after settle(), so it reflects the setCoordinateSystem(2) handled on the worker.
        println("coordinate system: ${manager.coordinateSystem.coordSysCurrent}")
        val account = manager.qxAccount
        println("account: dss=${account.dss} dsk=${account.dsk} deviceId=${account.deviceId} deviceType=${account.deviceType}")
        println("queryPlan")
        manager.queryPlan(listener)
        println("setAuthRetryPolicy 3, 10")
        manager.setAuthRetryPolicy(3, 10)
        settle()
        println("removeUpdates, close")
        manager.removeUpdates(listener)
        manager.close()
        settle()
        // The whole object is printed because qxAccount is null after close, as the manager test
        // asserts.
        println("account after close: ${manager.qxAccount}")
    }
}
