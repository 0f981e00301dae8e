// Stand-in for the DJI Mobile SDK v4: the camera settings that the project uses.
package dji.common.camera;

public final class SettingsDefinitions {
    private SettingsDefinitions() {
    }

    public enum StorageLocation {
        SDCARD
    }

    public enum CameraMode {
        MEDIA_DOWNLOAD
    }
}
