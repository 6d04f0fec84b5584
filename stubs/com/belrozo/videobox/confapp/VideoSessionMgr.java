// Stand-in for the native meeting engine's video session: no meeting engine runs here. The example
// and tests set its plain fields; it keeps the units it made until they are destroyed.
package com.belrozo.videobox.confapp;

import com.belrozo.videobox.sdk.VideoRendererUnit;

import java.util.ArrayList;
import java.util.List;

public class VideoSessionMgr {
    /** Whether the video shown follows the user whom I picked, rather than the speaker. */
    public boolean manualMode;
    public long selectedUser;
    public String defaultCamera = "0";
    public boolean myVideoMuted;
    public final List<VideoRendererUnit> units = new ArrayList<>();

    public VideoRendererUnit createVideoUnit(boolean isBase, int width, int height, RendererUnitInfo info, int renderId) {
        VideoRendererUnit unit = new VideoRendererUnit(isBase, width, height, info, renderId);
        units.add(unit);
        return unit;
    }

    public boolean destroyVideoUnit(VideoRendererUnit unit) {
        unit.onDestroy();
        return units.remove(unit);
    }

    public void setAspectMode(long renderInfo, int mode) {
        for (VideoRendererUnit unit : units) {
            if (unit.getRendererInfo() == renderInfo) {
                unit.aspectMode = mode;
            }
        }
    }

    public boolean isManualMode() {
        return manualMode;
    }

    public long getSelectedUser() {
        return selectedUser;
    }

    public String getDefaultCameraToUse() {
        return defaultCamera;
    }
}
