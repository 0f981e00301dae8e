/*
 * Reads one key's current value from the KeyManager singleton; the result may be null.
 */
package io.pelsavex.dji.v4

import dji.keysdk.DJIKey
import dji.keysdk.KeyManager

object DJIKeyHelper {
    fun getValue(key: DJIKey): Any? {
        return KeyManager.getInstance().getValue(key)
    }
}
