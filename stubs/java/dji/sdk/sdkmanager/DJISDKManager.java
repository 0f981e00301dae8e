// Stand-in for the DJI Mobile SDK v4. registerApp is the SDK maker's licence check: it keeps the
// callback and always refuses. A drone is attached only by a caller's own attachDrone.
package dji.sdk.sdkmanager;

import android.content.Context;

import dji.common.error.DJIError;
import dji.common.error.DJISDKError;
import dji.sdk.base.BaseComponent;
import dji.sdk.base.BaseProduct;

public class DJISDKManager {
    private static final DJISDKManager INSTANCE = new DJISDKManager();

    private volatile SDKManagerCallback callback;
    private volatile BaseProduct product;

    public interface SDKManagerCallback {
        void onRegister(DJIError error);

        void onProductDisconnect();

        void onProductConnect(BaseProduct product);

        void onProductChanged(BaseProduct product);

        void onComponentChange(BaseProduct.ComponentKey key, BaseComponent oldComponent, BaseComponent newComponent);

        void onInitProcess(DJISDKInitEvent event, int totalProcess);

        void onDatabaseDownloadProgress(long current, long total);
    }

    public static DJISDKManager getInstance() {
        return INSTANCE;
    }

    public void registerApp(Context context, SDKManagerCallback callback) {
        this.callback = callback;
        callback.onRegister(DJISDKError.REGISTRATION_REFUSED);
    }

    /** Only reached after a successful registration, which the stand-in never grants. */
    public void startConnectionToProduct() {
        throw new IllegalStateException("app not registered");
    }

    public BaseProduct getProduct() {
        return product;
    }

    public void destroy() {
        product = null;
    }

    /** The callback that registerApp kept, for a caller that starts behind the check. */
    public SDKManagerCallback getCallback() {
        return callback;
    }

    public void attachDrone(BaseProduct product) {
        this.product = product;
    }
}
