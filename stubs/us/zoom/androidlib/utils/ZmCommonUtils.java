// Stand-in for the helper library's common utilities (no registry serves that library).
package us.zoom.androidlib.utils;

import android.os.Build;
import android.view.WindowManager;

public final class ZmCommonUtils {

    private ZmCommonUtils() {
    }

    /** From Android O on, a window over other apps must be an application overlay. */
    public static int getSystemAlertWindowType(int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        return type;
    }
}
