// Stand-in for the DJI Mobile SDK v4: a file on the SD card, typed by its extension, created at
// its modified time.
package dji.sdk.media;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import dji.common.error.DJIError;

/**
 * Wraps a local file as a drone media file, with size and time read once at construction.
 * fetchFileData copies it on the calling thread, reporting onRateUpdate per 64 KiB chunk, then
 * onSuccess or onFailure.
 */
public class MediaFile {
    public enum MediaType {
        JPEG, MP4, MOV, RAW_DNG, UNKNOWN
    }

    private final File file;
    private final long fileSize;
    private final long timeCreated;

    MediaFile(File file) {
        this.file = file;
        this.fileSize = file.length();
        this.timeCreated = file.lastModified();
    }

    public String getFileName() {
        return file.getName();
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getTimeCreated() {
        return timeCreated;
    }

    public MediaType getMediaType() {
        String name = file.getName().toLowerCase(Locale.ROOT);
        String extension = name.substring(name.lastIndexOf('.') + 1);
        switch (extension) {
            case "jpg":
            case "jpeg":
                return MediaType.JPEG;
            case "mp4":
                return MediaType.MP4;
            case "mov":
                return MediaType.MOV;
            case "dng":
                return MediaType.RAW_DNG;
            default:
                return MediaType.UNKNOWN;
        }
    }

    /** Copies the file into destDir, under its own name when fileName is null. */
    public void fetchFileData(File destDir, String fileName, DownloadListener<String> listener) {
        File target = new File(destDir, fileName == null ? file.getName() : fileName);
        listener.onStart();
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[64 * 1024];
            long current = 0;
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
                current += read;
                listener.onRateUpdate(fileSize, current, read);
            }
        } catch (IOException e) {
            listener.onFailure(new DJIError(e.toString()));
            return;
        }
        listener.onSuccess(target.getAbsolutePath());
    }
}
