package us.zoom.sdk;

import android.app.Activity;

/**
 * Implemented by the host app to take over parts of the meeting UI.
 */
public interface ZoomUIDelegate {
    /**
     * Called once the meeting is shown in the mini window; the host decides what to show next.
     */
    void afterMeetingMinimized(Activity activity);
}
