// Stand-in for the helper library's OS version checks (no registry serves that library).
package us.zoom.androidlib.utils;

import android.os.Build;

public final class ZmOsUtils {

    private ZmOsUtils() {
    }

    public static boolean isAtLeastN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
