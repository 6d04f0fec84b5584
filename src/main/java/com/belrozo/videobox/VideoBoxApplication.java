package com.belrozo.videobox;

import android.app.Application;
import android.content.Context;

/**
 * The library's application context. The host app calls initialize once, before any meeting
 * screen runs, and says whether the library runs as an SDK inside it.
 */
public class VideoBoxApplication extends Application {
    private static VideoBoxApplication instance;
    private boolean sdkMode;

    public static void initialize(Context context, boolean sdkMode) {
        VideoBoxApplication application = new VideoBoxApplication();
        application.attachBaseContext(context.getApplicationContext());
        application.sdkMode = sdkMode;
        instance = application;
    }

    public static VideoBoxApplication getNonNullInstance() {
        if (instance == null) {
            throw new IllegalStateException("VideoBoxApplication.initialize has not been called");
        }
        return instance;
    }

    public boolean isSDKMode() {
        return sdkMode;
    }
}
