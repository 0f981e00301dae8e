// Stand-in for the DJI Mobile SDK v4: the drone's camera and its SD card.
package dji.sdk.camera;

import java.io.File;

import dji.common.camera.SettingsDefinitions;
import dji.common.util.CommonCallbacks;
import dji.sdk.media.MediaManager;

public class Camera {
    private final MediaManager mediaManager;

    public Camera(File sdCard) {
        mediaManager = new MediaManager(sdCard);
    }

    public MediaManager getMediaManager() {
        return mediaManager;
    }

    /** The stand-in's camera switches at once. */
    public void setMode(SettingsDefinitions.CameraMode mode, CommonCallbacks.CompletionCallback callback) {
        callback.onResult(null);
    }
}
