// Stand-in for the helper library's UI utilities (no registry serves that library).
package us.zoom.androidlib.utils;

import android.content.Context;

public final class ZmUIUtils {

    private ZmUIUtils() {
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
