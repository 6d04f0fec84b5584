// Stand-in for the helper library's alert dialog (no registry serves that library): its builder hands on to
// Android's AlertDialog.
package us.zoom.androidlib.widget;

import android.app.AlertDialog;
import android.content.Context;

public class ZMAlertDialog {

    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
