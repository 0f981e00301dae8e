/*
 * Tests DJIRTKOptions.Builder from outside. A builder without a listener builds with a null
 * listener, and newBuilder copies every value into a new builder whose changes leave the original
 * untouched. A string setter given a blank or null value throws IllegalArgumentException
 * immediately. A null context throws NullPointerException immediately, and build() throws it when
 * the context or the device id was never set.
 */
package dji.sdk.djinetworkrtkhelper

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DJIRTKOptionsTest {
    private fun builder() = DJIRTKOptions.Builder().context(RuntimeEnvironment.getApplication())
        .dss("dss.example").dsk("key").deviceType("drone").deviceId("id-1")

    @Test
    fun buildsWithoutListenerAndCopies() {
        val options = builder().build()
        assertNull(options.listener)
        val listener = object : DJINetworkRTKListener {}
        val copy = options.newBuilder().dsk("other").listener(listener).build()
        assertEquals(listOf("dss.example", "other", "drone", "id-1"), listOf(copy.dss, copy.dsk, copy.deviceType, copy.deviceId))
        assertSame(listener, copy.listener)
        assertEquals("key", options.dsk)
    }

    @Test
    fun blankOrMissingValuesFail() {
        // A string holding only a space is rejected, not just an empty one.
        assertThrows(IllegalArgumentException::class.java) { builder().dss(" ") }
        assertThrows(IllegalArgumentException::class.java) { builder().deviceId(null) }
        assertThrows(NullPointerException::class.java) { builder().context(null) }
        assertThrows(NullPointerException::class.java) { DJIRTKOptions.Builder().dss("d").dsk("k").deviceType("t").deviceId("i").build() }
        assertThrows(NullPointerException::class.java) {
            DJIRTKOptions.Builder().context(RuntimeEnvironment.getApplication()).dss("d").dsk("k").deviceType("t").build()
        }
    }
}
