// Stand-in for the helper library's log (no registry serves that library): it writes to Android's log.
package us.zoom.androidlib.util;

import android.util.Log;

public final class ZMLog {

    private ZMLog() {
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
