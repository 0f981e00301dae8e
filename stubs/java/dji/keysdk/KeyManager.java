// Stand-in for the DJI Mobile SDK v4: answers the keys from the attached drone.
package dji.keysdk;

import dji.sdk.base.BaseProduct;
import dji.sdk.sdkmanager.DJISDKManager;

public class KeyManager {
    private static final KeyManager INSTANCE = new KeyManager();

    public static KeyManager getInstance() {
        return INSTANCE;
    }

    /** CONNECTION is false and the other keys null while no drone is attached. */
    public Object getValue(DJIKey key) {
        BaseProduct product = DJISDKManager.getInstance().getProduct();
        switch (key.param) {
            case FlightControllerKey.CONNECTION:
                return product != null && product.isConnected();
            case FlightControllerKey.SERIAL_NUMBER:
                return product == null ? null : product.getSerialNumber();
            case ProductKey.MODEL_NAME:
                return product == null ? null : product.getModelName();
            default:
                return null;
        }
    }
}
