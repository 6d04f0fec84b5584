// Stand-in for the helper library's accessibility utilities (no registry serves that library).
package us.zoom.androidlib.utils;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.view.accessibility.AccessibilityManager;

public final class ZmAccessibilityUtils {

    private ZmAccessibilityUtils() {
    }

    /** Whether a screen reader or another spoken-feedback service is on. */
    public static boolean isSpokenFeedbackEnabled(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled() && !manager.getEnabledAccessibilityServiceList(
                AccessibilityServiceInfo.FEEDBACK_SPOKEN).isEmpty();
    }
}
