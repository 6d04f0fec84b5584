/*
 * Reports display options that only take effect in SDK mode: each getter returns true only when
 * the application is in SDK mode and the boolean preference stored under its key is true.
 */
package com.belrozo.videobox.sdk;

import com.belrozo.videobox.VideoBoxApplication;
import com.belrozo.videobox.util.PreferenceUtil;

public final class SdkConfigFlags {

    /**
     * Preference keys for these options; KEY_SDK_CONF_NOTIFICATION_CHANNEL_ID is not read by any
     * getter shown here.
     */
    public static final String KEY_NO_VIDEO_TILE_ON_SHARE_SCREEN = "no_video_tile_on_share_screen";
    public static final String KEY_LARGE_SHARE_VIDEO_SCENE_MODE = "large_share_video_scene_mode";
    public static final String KEY_NO_LEAVE_MEETING_BUTTON_FOR_HOST = "no_leave_meeting_button_for_host";
    public static final String KEY_SDK_CONF_NOTIFICATION_CHANNEL_ID = "sdk_conf_notification_channel_id";
    public static final String KEY_ALWAYS_SHOW_MEETING_TOOLBAR = "always_show_meeting_toolbar";

    /**
     * The && short-circuits, so outside SDK mode the preference is not read and a stored true has
     * no effect; an unset preference reads as false.
     */
    public static boolean isLargeShareVideoSceneMode() {
        return VideoBoxApplication.getNonNullInstance().isSDKMode() &&
                PreferenceUtil.readBoolean(KEY_LARGE_SHARE_VIDEO_SCENE_MODE, false);
    }

    public static boolean isNoLeaveMeetingButtonForHost() {
        return VideoBoxApplication.getNonNullInstance().isSDKMode() &&
                PreferenceUtil.readBoolean(KEY_NO_LEAVE_MEETING_BUTTON_FOR_HOST, false);
    }

    public static boolean isAlwaysShowMeetingToolbar() {
        return VideoBoxApplication.getNonNullInstance().isSDKMode() &&
                PreferenceUtil.readBoolean(KEY_ALWAYS_SHOW_MEETING_TOOLBAR, false);
    }

    /**
     * @return whether do not show video tile on share screen
     */
    private static boolean isNoVideoTileOnShareScreen() {
        return VideoBoxApplication.getNonNullInstance().isSDKMode() &&
                PreferenceUtil.readBoolean(KEY_NO_VIDEO_TILE_ON_SHARE_SCREEN, false);
    }
}
