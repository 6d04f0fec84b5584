package com.belrozo.videobox.confapp.component;

import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.VideoSessionMgr;

/**
 * Hands the meeting screen's state changes on to the meeting's sessions.
 */
public class ZMConfComponentMgr {
    private static final ZMConfComponentMgr instance = new ZMConfComponentMgr();

    private ZMConfComponentMgr() {
    }

    public static ZMConfComponentMgr getInstance() {
        return instance;
    }

    /**
     * Mutes or unmutes my own video in the meeting's video session.
     */
    public void sinkInMuteVideo(boolean mute) {
        VideoSessionMgr videoObj = ConfMgr.getInstance().getVideoObj();
        if (videoObj != null) {
            videoObj.myVideoMuted = mute;
        }
    }
}
