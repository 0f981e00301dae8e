// Stand-in for the DJI Mobile SDK v4: what a download reports.
package dji.sdk.media;

import dji.common.error.DJIError;

public interface DownloadListener<B> {
    void onStart();

    void onRateUpdate(long total, long current, long persize);

    void onProgress(long total, long current);

    void onSuccess(B result);

    void onFailure(DJIError error);

    void onRealtimeDataUpdate(byte[] bytes, long size, boolean isLastData);
}
