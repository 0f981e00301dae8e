/*
 * Tests Options.Builder from outside: a filled builder yields the values given, and newBuilder
 * copies an Options into a builder whose changes leave the original alone. Setters throw
 * IllegalArgumentException for a blank or null string as soon as they are called. A null context
 * throws NullPointerException at once, and build() throws it when the context or the device type
 * was never set.
 */
package com.qx.wz.dj.rtcm

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OptionsTest {
    private fun builder() = Options.Builder().context(RuntimeEnvironment.getApplication())
        .dss("dss.example").dsk("key").deviceType("drone").deviceId("id-1")

    @Test
    fun newBuilderCopiesEveryValue() {
        val listener = object : QxRtcmListener {
            override fun onRtcmChanged(rtcmSnippet: RtcmSnippet) {}
            override fun onStatusChanged(status: Int, message: String?) {}
        }
        val options = builder().rtcmListener(listener).build()
        // Calling rtcmListener(null) on the copy keeps the copied listener, as the assertSame
        // below shows.
        val copy = options.newBuilder().dss("other").rtcmListener(null).build()
        assertEquals(listOf("other", "key", "drone", "id-1"), listOf(copy.dss, copy.dsk, copy.deviceType, copy.deviceId))
        assertSame(listener, copy.rtcmListenerWrapper.listener)
        assertEquals("dss.example", options.dss)
        // Without rtcmListener the wrapper itself is null, not a wrapper around a null listener.
        assertNull(builder().build().rtcmListenerWrapper)
    }

    @Test
    fun blankOrMissingValuesFail() {
        assertThrows(IllegalArgumentException::class.java) { builder().dsk("") }
        assertThrows(IllegalArgumentException::class.java) { builder().deviceType(null) }
        assertThrows(NullPointerException::class.java) { builder().context(null) }
        assertThrows(NullPointerException::class.java) { Options.Builder().dss("d").dsk("k").deviceType("t").deviceId("i").build() }
        assertThrows(NullPointerException::class.java) {
            Options.Builder().context(RuntimeEnvironment.getApplication()).dss("d").dsk("k").deviceId("i").build()
        }
    }
}
