// Stand-in for the helper library's app utilities (no registry serves that library).
package us.zoom.androidlib.utils;

import android.content.Context;

public final class ZmAppUtils {

    private ZmAppUtils() {
    }

    /** The package of the app that hosts the SDK. */
    public static String getHostPackageName(Context context) {
        return context.getPackageName();
    }
}
