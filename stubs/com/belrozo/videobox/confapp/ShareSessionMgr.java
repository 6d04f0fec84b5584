// Stand-in for the native meeting engine's share session: no meeting engine runs here. The example
// and tests set its plain fields; it keeps the units it made.
package com.belrozo.videobox.confapp;

import com.belrozo.videobox.sdk.ShareRendererUnit;

import java.util.ArrayList;
import java.util.List;

public class ShareSessionMgr {
    public static final int SHARE_STATUS_PAUSED = 2;
    public static final int SHARE_STATUS_SHARING = 3;
    public int shareStatus;
    /** The user who shares. */
    public long activeUserId;
    public final List<ShareRendererUnit> units = new ArrayList<>();

    public int getShareStatus() {
        return shareStatus;
    }

    public long getActiveUserID() {
        return activeUserId;
    }

    public ShareRendererUnit createSDKShareUnit(int width, int height, RendererUnitInfo info, int renderId) {
        ShareRendererUnit unit = new ShareRendererUnit(width, height, info, renderId);
        units.add(unit);
        return unit;
    }
}
