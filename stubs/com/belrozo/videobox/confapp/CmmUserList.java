// Stand-in for the native meeting engine's user list: no meeting engine runs here.
package com.belrozo.videobox.confapp;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class CmmUserList {
    /** In the order they joined. */
    public final List<CmmUser> users = new ArrayList<>();

    /**
     * The first user who is not myself, or the first user when excludeMyself is false. The
     * stand-in puts nobody on hold, so includeOnHold changes nothing.
     */
    @Nullable
    public CmmUser getPeerUser(boolean includeOnHold, boolean excludeMyself) {
        CmmConfStatus status = ConfMgr.getInstance().getConfStatusObj();
        for (CmmUser user : users) {
            if (!excludeMyself || !status.isMyself(user.getNodeId())) {
                return user;
            }
        }
        return null;
    }
}
