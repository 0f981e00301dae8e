/*
 * Checks that an anonymous DefaultFlagBase reports isEnabled as false unless isEnabledByDefault is
 * overridden to return true, and that SingletonHolder.getInstance returns one object.
 */
package app.flags

import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class FlagsTest {
    @Test
    fun defaultFlagFollowsItsDefault() {
        assertFalse(object : DefaultFlagBase() {}.isEnabled)
        assertTrue(object : DefaultFlagBase() {
            override fun isEnabledByDefault() = true
        }.isEnabled)
    }

    @Test
    fun singletonHolderGivesOneObject() {
        assertSame(SingletonHolder.getInstance(), SingletonHolder.getInstance())
    }
}
