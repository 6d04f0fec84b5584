package com.belrozo.videobox.common.conf;

import com.belrozo.videobox.confapp.CmmConfContext;
import com.belrozo.videobox.confapp.ConfMgr;

public final class ConfSettingsUtils {

    private ConfSettingsUtils() {
    }

    /**
     * Whether the meeting has the view-only feature turned on; false outside a meeting.
     */
    public static boolean isViewOnlyFeatureOn() {
        CmmConfContext context = ConfMgr.getInstance().getConfContext();
        return context != null && context.viewOnlyFeatureOn;
    }
}
