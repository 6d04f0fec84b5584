// Stand-in for the native meeting engine's conference manager: no meeting engine runs here. The
// example and tests play the meeting through its plain fields; it computes from them.
package com.belrozo.videobox.confapp;

import androidx.annotation.Nullable;

public class ConfMgr {
    private static ConfMgr instance = new ConfMgr();
    /** Myself once I have joined; null before. */
    @Nullable
    public CmmUser myself;
    /** Everyone in the meeting, myself included; the stand-in puts nobody on hold. */
    public final CmmUserList userList = new CmmUserList();
    public boolean viewOnlyMeeting;
    public boolean webinarAttendee;
    private final CmmConfStatus confStatus = new CmmConfStatus();
    private final CmmConfContext confContext = new CmmConfContext();
    private final ShareSessionMgr shareObj = new ShareSessionMgr();
    private final VideoSessionMgr videoObj = new VideoSessionMgr();

    public static ConfMgr getInstance() {
        return instance;
    }

    /** Starts over with a new, empty meeting. */
    public static void reset() {
        instance = new ConfMgr();
    }

    @Nullable
    public CmmUserList getUserList() {
        return myself == null ? null : userList;
    }

    @Nullable
    public CmmUser getMyself() {
        return myself;
    }

    public CmmConfStatus getConfStatusObj() {
        return confStatus;
    }

    public CmmConfContext getConfContext() {
        return confContext;
    }

    public ShareSessionMgr getShareObj() {
        return shareObj;
    }

    public VideoSessionMgr getVideoObj() {
        return videoObj;
    }

    public int getClientWithoutOnHoldUserCount(boolean includeMyself) {
        int count = 0;
        for (CmmUser user : userList.users) {
            if (includeMyself || !confStatus.isMyself(user.getNodeId())) {
                count++;
            }
        }
        return count;
    }

    public boolean isViewOnlyMeeting() {
        return viewOnlyMeeting;
    }

    public boolean isWebinarAttendee() {
        return webinarAttendee;
    }
}
