// Stand-in for the overlay plug-in's permission hook: no overlay plug-in is installed, so the hook
// is never enabled and allows nothing without the overlay permission.
package us.zoom.plugin.overlay;

import android.app.Activity;

public class OverlayPermissionHook {
    private static final OverlayPermissionHook instance = new OverlayPermissionHook();

    public static OverlayPermissionHook getInstance() {
        return instance;
    }

    public static boolean isEnabled() {
        return false;
    }

    public void beforeRequestPermission(Activity activity) {
    }

    public void afterRequestPermission(Activity activity) {
    }

    public boolean allowWithoutPermission() {
        return false;
    }
}
