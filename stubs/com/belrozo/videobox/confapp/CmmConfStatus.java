// Stand-in for the native meeting engine's conference status: no meeting engine runs here.
package com.belrozo.videobox.confapp;

public class CmmConfStatus {

    public boolean isMyself(long userId) {
        CmmUser myself = ConfMgr.getInstance().getMyself();
        return myself != null && myself.getNodeId() == userId;
    }

    /** The stand-in gives each user one node id for the whole meeting. */
    public boolean isSameUser(long userId, long otherUserId) {
        return userId == otherUserId;
    }
}
