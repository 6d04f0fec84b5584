/*
 * A plain mutable holder. It starts with no password and a waiting room that is neither supported
 * nor enabled.
 */
package com.belrozo.videobox.view;

import androidx.annotation.Nullable;

/**
 * A scheduled meeting's security settings: its passcode and its waiting room.
 */
public class ScheduledMeetingItem {
    @Nullable
    private String password;
    private boolean supportWaitingRoom;
    private boolean enableWaitingRoom;

    @Nullable
    public String getPassword() {
        return password;
    }

    public void setPassword(@Nullable String password) {
        this.password = password;
    }

    /**
     * An empty string counts as no password, the same as null.
     */
    public boolean hasPassword() {
        return password != null && !password.isEmpty();
    }

    /**
     * MeetingSecurityUtil.isWaitingRoomEnabled reads enableWaitingRoom only when this is true, and
     * otherwise falls back to the account default.
     */
    public boolean isSupportWaitingRoom() {
        return supportWaitingRoom;
    }

    public void setSupportWaitingRoom(boolean supportWaitingRoom) {
        this.supportWaitingRoom = supportWaitingRoom;
    }

    public boolean isEnableWaitingRoom() {
        return enableWaitingRoom;
    }

    public void setEnableWaitingRoom(boolean enableWaitingRoom) {
        this.enableWaitingRoom = enableWaitingRoom;
    }
}
