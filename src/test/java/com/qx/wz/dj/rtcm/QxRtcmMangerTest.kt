/*
 * Tests the QxRtcmManger singleton through its public calls. Ndk.getInstance() pushes data and
 * plan answers in directly, and what the native side logs under the rtcm tag is read back.
 * Commands are handled on the manager's qx-rtcm HandlerThread. A listener registered with a looper
 * is called on that looper, here a thread named listener, and the listener from Options is called
 * on the main looper. Each test ends with close() and settle(), so the next one starts without an
 * account.
 */
package com.qx.wz.dj.rtcm

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The status these tests see each time the client starts, so counting it counts the starts.
 */
private const val REFUSED = 403

@RunWith(RobolectricTestRunner::class)
class QxRtcmMangerTest {
    /**
     * Records each callback and the name of the thread it ran on, so tests can check both content
     * and delivery thread.
     */
    private class Recorder : QxRtcmListener, QxRtcmPlanQueryListener {
        val statuses = mutableListOf<Int>()
        val data = mutableListOf<List<Byte>>()
        val plans = mutableListOf<Pair<Int, Long>>()
        val threads = mutableSetOf<String>()
        /**
         * The bytes are stored as a List because arrays compare by identity, which would make
         * assertEquals fail.
         */
        override fun onRtcmChanged(rtcmSnippet: RtcmSnippet) { data += rtcmSnippet.data.toList(); threads += Thread.currentThread().name }
        override fun onStatusChanged(status: Int, message: String?) { statuses += status; threads += Thread.currentThread().name }
        override fun onRtcmPlanQueryChanged(plans: List<QxRtcmPlan>) { this.plans += plans.map { it.type to it.time }; threads += Thread.currentThread().name }
    }

    private val manager = QxRtcmManger.getIntance()
    /**
     * Relies on the worker already running once getIntance() has been called in the field above;
     * first() throws otherwise.
     */
    private val worker = Thread.getAllStackTraces().keys.first { it.name == "qx-rtcm" } as HandlerThread
    /**
     * Started at once so its looper exists when listeners are registered; close() quits it.
     */
    private val own = HandlerThread("listener").apply { start() }
    private val fromOptions = Recorder()
    private val listener = Recorder()

    private fun options(dss: String = "dss.example:8002", dsk: String = "key-1") = Options.Builder()
        .context(RuntimeEnvironment.getApplication()).dss(dss).dsk(dsk).deviceId("id-1").deviceType("drone")
        .rtcmListener(fromOptions).build()

    /** Lets the qx-rtcm thread, then the listeners' loopers, handle everything sent so far. */
    private fun settle() {
        // Each latch opens only after everything queued ahead of it on that looper has run, and
        // the 5 s limit fails the test instead of hanging it; four rounds let chains of posts
        // between the threads finish.
        repeat(4) {
            for (looper in listOf(worker.looper, own.looper)) {
                val done = CountDownLatch(1)
                Handler(looper).post { done.countDown() }
                assertTrue(done.await(5, TimeUnit.SECONDS))
            }
        }
        // The main looper goes last, because the options listener is called there.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Keeps the qx-rtcm thread busy while [commands] are sent, so they all wait in its queue together. */
    private fun queued(commands: () -> Unit) {
        val gate = CountDownLatch(1)
        // If commands() takes longer than 5 s, the worker resumes early and the commands are no
        // longer handled as one batch.
        Handler(worker.looper).post { gate.await(5, TimeUnit.SECONDS) }
        commands()
        gate.countDown()
        settle()
    }

    /**
     * The messages the native side logged under the rtcm tag, in order.
     */
    private fun nativeLog() = ShadowLog.getLogsForTag("rtcm").map { it.msg }

    private fun start() {
        manager.init(options())
        // Registering the first listener starts the client, and its REFUSED status arrives during
        // settle().
        manager.requestUpdates(listener, own.looper)
        settle()
    }

    @After
    fun close() {
        manager.close()
        settle()
        own.quitSafely()
    }

    @Test
    fun statusReachesTheOptionsListenerAndEachListenerOnItsLooper() {
        start()
        // One start gives exactly one status to each listener: the options listener gets it on the
        // main looper's thread, and the registered one on the thread named listener.
        assertEquals(listOf(REFUSED), fromOptions.statuses)
        assertEquals(listOf(REFUSED), listener.statuses)
        assertEquals(setOf(Looper.getMainLooper().thread.name), fromOptions.threads)
        assertEquals(setOf("listener"), listener.threads)
    }

    @Test
    fun rtcmDataReachesEveryListener() {
        start()
        // The size argument bounds the snippet, so 3 of the 4 bytes arrive; the null call with
        // size 0 delivers nothing to either listener.
        Ndk.getInstance().onDataChanged(byteArrayOf(1, 2, 3, 4), 3)
        Ndk.getInstance().onDataChanged(null, 0)
        settle()
        assertEquals(listOf(listOf<Byte>(1, 2, 3)), fromOptions.data)
        assertEquals(listOf(listOf<Byte>(1, 2, 3)), listener.data)
    }

    @Test
    fun ggaIsForwardedOnlyWhileStarted() {
        manager.init(options())
        // A GGA sent before any listener is registered, and a null one, produce no log line; only
        // the GGA sent after the start reaches the native side.
        manager.sendGga("\$GPGGA,before")
        settle()
        manager.requestUpdates(listener, own.looper)
        manager.sendGga(null)
        settle()
        manager.sendGga("\$GPGGA,started")
        settle()
        assertEquals(listOf("GGA dropped, the account is not granted: \$GPGGA,started"), nativeLog())
    }

    @Test
    fun lastRemovalStopsAndCloseNeedsANewInit() {
        start()
        val other = Recorder()
        manager.requestUpdates(other, own.looper)
        // Removing a listener that was never registered changes nothing.
        manager.removeUpdates(Recorder())
        settle()
        manager.removeUpdates(listener)
        settle()
        // With one listener still registered the client keeps running, so this GGA is logged;
        // after the last removal the next GGA is not.
        manager.sendGga("\$GPGGA,one left")
        manager.removeUpdates(other)
        settle()
        manager.sendGga("\$GPGGA,stopped")
        // Registering again after the stop starts the client again, which gives each listener its
        // second REFUSED.
        manager.requestUpdates(listener, own.looper)
        settle()
        assertEquals(listOf("GGA dropped, the account is not granted: \$GPGGA,one left"), nativeLog())
        assertEquals(listOf(REFUSED, REFUSED), listener.statuses)
        assertEquals(listOf(REFUSED, REFUSED), fromOptions.statuses)
        manager.close()
        settle()
        // After close(), qxAccount is null, and requestUpdates and setCoordinateSystem have no
        // effect until another init: no new status arrives and coordinateSystem stays null.
        assertNull(manager.qxAccount)
        manager.requestUpdates(listener, own.looper)
        manager.setCoordinateSystem(2)
        settle()
        assertEquals(listOf(REFUSED, REFUSED), listener.statuses)
        assertNull(manager.coordinateSystem)
    }

    @Test
    fun initQueuedRightAfterCloseIsKept() {
        manager.init(options())
        settle()
        // close and init wait on the worker back to back; the init handled after the close still
        // takes effect, so the account holds key-2.
        queued { manager.close(); manager.init(options(dsk = "key-2")) }
        assertEquals("key-2", manager.qxAccount?.dsk)
    }

    @Test
    fun queuedCommandsForTwoListenersAreBothHandled() {
        manager.init(options())
        val other = Recorder()
        // Two registrations and two plan queries handled in one batch; afterwards one data push
        // and one plan answer reach both listeners.
        queued {
            manager.requestUpdates(listener, own.looper); manager.requestUpdates(other, own.looper)
            manager.queryPlan(listener, own.looper); manager.queryPlan(other, own.looper)
        }
        Ndk.getInstance().onDataChanged(byteArrayOf(7), 1)
        Ndk.getInstance().onPlanQueryChanged(1, 60L)
        settle()
        assertEquals(listOf(listOf(listOf<Byte>(7)), listOf(listOf<Byte>(7))), listOf(listener.data, other.data))
        assertEquals(listOf(listOf(1 to 60L), listOf(1 to 60L)), listOf(listener.plans, other.plans))
        // Removing both listeners in one batch stops the client, so the GGA after it leaves the
        // log empty.
        queued { manager.removeUpdates(listener); manager.removeUpdates(other) }
        manager.sendGga("\$GPGGA,stopped")
        settle()
        assertEquals(emptyList<String>(), nativeLog())
    }

    @Test
    fun eachPlanQueryIsAnsweredOnceHoweverManyListenersAsk() {
        manager.init(options())
        // 22 askers, each sending a query followed by one native answer; each ends with exactly 1
        // plan, so a later answer is not given again to earlier askers.
        val askers = List(22) { Recorder() }
        for (asker in askers) {
            manager.queryPlan(asker, own.looper)
            settle()
            Ndk.getInstance().onPlanQueryChanged(1, 60L)
        }
        settle()
        assertEquals(List(22) { 1 }, askers.map { it.plans.size })
    }

    @Test
    fun accountHoldsWhatWasSetEachUnderItsName() {
        // init(null) does not throw and leaves no account.
        manager.init(null)
        settle()
        assertNull(manager.qxAccount)
        manager.init(options())
        settle()
        val account = manager.qxAccount
        assertEquals(listOf("dss.example:8002", "key-1", "id-1", "drone"), listOf(account.dss, account.dsk, account.deviceId, account.deviceType))
        // resetDsk replaces the dsk; the resetDsk(null) after it has no effect, so key-2 remains.
        manager.resetDsk(options(dsk = "key-2"))
        manager.resetDsk(null)
        settle()
        assertEquals("key-2", manager.qxAccount.dsk)
    }

    @Test
    fun coordinateSystemIsKept() {
        manager.init(options())
        manager.setCoordinateSystem(3)
        settle()
        // Set right after init and read after settle(), the value 3 comes back as coordSysCurrent.
        assertEquals(3, manager.coordinateSystem.coordSysCurrent)
    }

    @Test
    fun planQueryIsRefusedAndPlansReachTheListenerOnItsLooper() {
        manager.init(options())
        manager.queryPlan(listener, own.looper)
        manager.queryPlan(null)
        settle()
        // init plus these two queries give exactly one REFUSED to the options listener;
        // queryPlan(null) adds nothing.
        assertEquals(listOf(REFUSED), fromOptions.statuses)
        Ndk.getInstance().onPlanQueryChanged(2, 3600L)
        settle()
        // The plan answer arrives later, on the asker's looper.
        assertEquals(listOf(2 to 3600L), listener.plans)
        assertEquals(setOf("listener"), listener.threads)
    }

    @Test
    fun retryPolicyAndResumeReachTheNativeClient() {
        manager.init(options())
        manager.setAuthRetryPolicy(3, 10)
        settle()
        manager.clearAuthRetryPolicy()
        manager.rtcmResume()
        settle()
        // The native side logs the kept policy and then its clearing, in that order; rtcmResume
        // adds no log line, and one REFUSED reaches the options listener in all.
        assertEquals(listOf("auth retry policy kept: count 3, interval 10", "auth retry policy cleared"), nativeLog())
        assertEquals(listOf(REFUSED), fromOptions.statuses)
    }
}
