// Stand-in for the helper library's status bar utilities (no registry serves that library).
package us.zoom.androidlib.utils;

import android.content.Context;

public final class ZmStatusBarUtils {

    private ZmStatusBarUtils() {
    }

    /** The system's status bar height in pixels, 0 where the system names none. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }
}
