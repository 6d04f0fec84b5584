// Stand-in for the native meeting engine's UI events: no meeting engine runs here. The example and
// tests set its plain fields and deliver the engine's events through its notify methods.
package com.belrozo.videobox.confapp;

import java.util.ArrayList;
import java.util.List;

public class ConfUI {
    private static ConfUI instance = new ConfUI();
    private final List<SimpleConfUIListener> listeners = new ArrayList<>();
    /** The user whose video is shown as the active video. */
    public long activeVideo;
    public boolean leaveComplete;

    public static ConfUI getInstance() {
        return instance;
    }

    /** Starts over with no listener and no meeting state. */
    public static void reset() {
        instance = new ConfUI();
    }

    public void addListener(SimpleConfUIListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SimpleConfUIListener listener) {
        listeners.remove(listener);
    }

    public long getActiveVideo() {
        return activeVideo;
    }

    public boolean isLeaveComplete() {
        return leaveComplete;
    }

    public void notifyConfStatusChanged(int status, long params) {
        for (SimpleConfUIListener listener : new ArrayList<>(listeners)) {
            listener.onConfStatusChanged2(status, params);
        }
    }

    public void notifyUserEvent(int action, long userId, int type) {
        for (SimpleConfUIListener listener : new ArrayList<>(listeners)) {
            listener.onUserEvent(action, userId, type);
        }
    }

    public void notifyUserStatusChanged(int status, long userId, int result) {
        for (SimpleConfUIListener listener : new ArrayList<>(listeners)) {
            listener.onUserStatusChanged(status, userId, result);
        }
    }

    /** Handles none of the events; a listener overrides those it wants. */
    public static class SimpleConfUIListener {
        public boolean onConfStatusChanged2(int status, long params) {
            return false;
        }

        public boolean onUserEvent(int action, long userId, int type) {
            return false;
        }

        public boolean onUserStatusChanged(int status, long userId, int result) {
            return false;
        }
    }
}
