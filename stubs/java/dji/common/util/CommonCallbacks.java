// Stand-in for the DJI Mobile SDK v4: the completion callback of asynchronous calls.
package dji.common.util;

import dji.common.error.DJIError;

public final class CommonCallbacks {
    private CommonCallbacks() {
    }

    public interface CompletionCallback {
        /** error is null on success. */
        void onResult(DJIError error);
    }
}
