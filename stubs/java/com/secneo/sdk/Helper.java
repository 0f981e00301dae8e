// Stand-in for the DJI SDK's loader helper: the stand-in SDK needs no loading, so install does nothing.
package com.secneo.sdk;

import android.app.Application;

public final class Helper {
    private Helper() {
    }

    public static void install(Application application) {
    }
}
