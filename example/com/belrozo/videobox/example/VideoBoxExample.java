/*
 * Drives the library end to end under Robolectric and prints what it observes. It initializes the
 * library, fills the current account profile and the meeting's user list, then builds a security
 * option layout in a real activity and prints two of its rows and the passcode text. It then
 * grants the overlay permission, minimizes the meeting into a window, prints that window's place
 * and its renderer units, and taps the window to see which activity is started. The steps share
 * state through the singletons PTApp, ConfMgr, ConfUI and MiniMeetingManager, so the profile and
 * users are set before anything is built.
 */
package com.belrozo.videobox.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.belrozo.videobox.VideoBoxApplication;
import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.ConfUI;
import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.ptapp.PTUserProfile;
import com.belrozo.videobox.sdk.MiniMeetingManager;
import com.belrozo.videobox.sdk.VideoRendererUnit;
import com.belrozo.videobox.view.ScheduledMeetingItem;
import com.belrozo.videobox.view.ZMMeetingSecurityOptionLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import us.zoom.androidlib.app.ZMActivity;
import us.zoom.videomeetings.R;

/**
 * The host app's part, run on Robolectric as the Android host: it sets up a meeting, shows the
 * security options of a meeting being scheduled, minimizes the meeting and taps the mini window.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoBoxExample {

    @Test
    public void run() {
        // true selects SDK mode. This must run before anything calls
        // VideoBoxApplication.getNonNullInstance, such as PreferenceUtil, or that call throws
        // IllegalStateException.
        VideoBoxApplication.initialize(RuntimeEnvironment.getApplication(), true);

        PTUserProfile account = new PTUserProfile();
        // With these flags, MeetingSecurityUtil.isPasscodeOnByDefault(false, false) is true, since
        // usePmi false picks passcodeOnByDefaultForSchedule. checkPasscodeRule also sets
        // RULE_LETTER for any passcode without a letter.
        account.newSecurityLogic = true;
        account.passcodeOnByDefaultForSchedule = true;
        account.passcodeNeedsLetter = true;
        PTApp.getInstance().setCurrentUserProfile(account);

        CmmUser myself = new CmmUser(16778240);
        CmmUser peer = new CmmUser(16779264);
        ConfMgr.getInstance().myself = myself;
        ConfMgr.getInstance().userList.users.add(myself);
        ConfMgr.getInstance().userList.users.add(peer);
        // The active video is the peer, not myself.
        ConfUI.getInstance().activeVideo = peer.getNodeId();

        // setup() takes the activity through create, start and resume, so it has a window for the
        // layout.
        ZMActivity activity = Robolectric.buildActivity(ZMActivity.class).setup().get();
        ZMMeetingSecurityOptionLayout options = new ZMMeetingSecurityOptionLayout(activity);
        // The listener gives fixed answers: join before host off and no scheduled meeting item.
        // Its two callbacks do nothing.
        options.setMeetingOptionSecurityListener(new ZMMeetingSecurityOptionLayout.SecurityOptionListener() {
            public boolean getChkJBH() {
                return false;
            }

            public ScheduledMeetingItem getMeetingItem() {
                return null;
            }

            public void onPasscodeInputShown() {
            }

            public void onSecurityOptionClicked() {
            }
        });
        activity.setContentView(options);
        options.initSecurityOptions(null, false, false);
        printRow(options, R.id.optionMeetingPasscode, R.id.chkMeetingPasscode);
        printRow(options, R.id.optionEnableWaitingRoom, R.id.chkEnableWaitingRoom);
        System.out.println("passcode: " + ((EditText) options.findViewById(R.id.editPasscode)).getText());

        // Without this, showMiniMeeting only asks for the overlay permission and shows no window,
        // as MiniMeetingManagerTest checks.
        ShadowSettings.setCanDrawOverlays(true);
        MiniMeetingManager.getInstance().showMiniMeeting(activity);
        // Runs the main looper's pending tasks, so work posted by showMiniMeeting finishes before
        // the window is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        // The most recently added window is taken as the mini window.
        View window = windows.getViews().get(windows.getViews().size() - 1);
        WindowManager.LayoutParams place = (WindowManager.LayoutParams) window.getLayoutParams();
        System.out.println("mini window: x " + place.x + ", y " + place.y + ", " + place.width + " x " + place.height + " px");
        for (VideoRendererUnit unit : ConfMgr.getInstance().getVideoObj().units) {
            // Base units are skipped, as in MiniMeetingManagerTest's shown helper.
            if (!unit.isBase) {
                System.out.println("unit in it: " + unit.unitName + ", user " + unit.userId);
            }
        }

        // A down and an up at the same point 50 ms apart form a tap, which the window answers by
        // starting the meeting activity again.
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent front = shadowOf(activity).getNextStartedActivity();
        // The flags are compared for equality, so the suffix only prints when
        // FLAG_ACTIVITY_REORDER_TO_FRONT is the only flag. MeetingService.returnToMeeting also
        // adds FLAG_ACTIVITY_NEW_TASK when its context is not an Activity.
        System.out.println("back to front: " + front.getComponent().getClassName()
                + (front.getFlags() == Intent.FLAG_ACTIVITY_REORDER_TO_FRONT ? ", reordered to front" : ""));
    }

    /**
     * Prints the check box's label and then "checked" or "not checked". When the row is not
     * VISIBLE it prints "hidden", so INVISIBLE and GONE look the same.
     */
    private static void printRow(View options, int rowId, int checkId) {
        CheckedTextView check = options.findViewById(checkId);
        System.out.println(check.getText() + ": " + (options.findViewById(rowId).getVisibility() == View.VISIBLE
                ? (check.isChecked() ? "checked" : "not checked") : "hidden"));
    }
}
