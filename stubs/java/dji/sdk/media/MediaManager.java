// Stand-in for the DJI Mobile SDK v4: lists the SD-card folder's files as MediaFiles.
package dji.sdk.media;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dji.common.camera.SettingsDefinitions;
import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

/**
 * Lists the folder's regular files, sorted by path, and ignores the location. The snapshot stays
 * null until a refresh succeeds.
 */
public class MediaManager {
    private final File sdCard;
    private List<MediaFile> snapshot;

    public MediaManager(File sdCard) {
        this.sdCard = sdCard;
    }

    public void refreshFileListOfStorageLocation(SettingsDefinitions.StorageLocation location,
                                                 CommonCallbacks.CompletionCallback callback) {
        File[] files = sdCard.listFiles(File::isFile);
        if (files == null) {
            callback.onResult(new DJIError("SD card not readable: " + sdCard));
            return;
        }
        Arrays.sort(files);
        List<MediaFile> list = new ArrayList<>();
        for (File file : files) {
            list.add(new MediaFile(file));
        }
        snapshot = list;
        callback.onResult(null);
    }

    public List<MediaFile> getSDCardFileListSnapshot() {
        return snapshot;
    }
}
