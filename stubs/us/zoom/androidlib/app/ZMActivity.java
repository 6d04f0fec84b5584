// Stand-in for the helper library's base activity (no registry serves that library): a plain Activity.
package us.zoom.androidlib.app;

import android.app.Activity;

public class ZMActivity extends Activity {
}
