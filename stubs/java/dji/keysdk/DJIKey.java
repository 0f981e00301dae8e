// Stand-in for the DJI Mobile SDK v4: a key naming one value of the product.
package dji.keysdk;

public class DJIKey {
    final String param;

    DJIKey(String param) {
        this.param = param;
    }
}
