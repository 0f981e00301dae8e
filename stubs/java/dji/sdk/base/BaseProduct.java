// Stand-in for the DJI Mobile SDK v4: the drone. Its model name, serial number and SD-card folder
// are the caller's input; without an SD-card folder it has no camera.
package dji.sdk.base;

import java.io.File;

import dji.sdk.camera.Camera;

public class BaseProduct {
    public enum ComponentKey {
        FLIGHT_CONTROLLER
    }

    private final String modelName;
    private final String serialNumber;
    private final Camera camera;
    private final BaseComponent flightController = new BaseComponent();

    public BaseProduct(String modelName, String serialNumber, File sdCard) {
        this.modelName = modelName;
        this.serialNumber = serialNumber;
        this.camera = sdCard == null ? null : new Camera(sdCard);
    }

    public String getModelName() {
        return modelName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public Camera getCamera() {
        return camera;
    }

    public BaseComponent getFlightController() {
        return flightController;
    }

    public boolean isConnected() {
        return flightController.isConnected();
    }
}
