/*
 * Tests MiniMeetingManager under Robolectric on a fixed screen, so window positions can be checked
 * in exact pixels. setUp clears the manager singleton by reflection and resets ConfMgr, ConfUI and
 * the UI delegate, then seats one user, ME, as the active video. Each test therefore starts with
 * one joined user and no window. Tests drive the manager through its public calls and through
 * ConfUI notifications, then read back the overlay window from Robolectric's window manager and
 * the renderer units from the video and share sessions.
 */
package com.belrozo.videobox.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.belrozo.videobox.VideoBoxApplication;
import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.ConfUI;
import com.belrozo.videobox.confapp.ShareSessionMgr;
import com.belrozo.videobox.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import us.zoom.androidlib.app.ZMActivity;
import us.zoom.androidlib.utils.ZmStatusBarUtils;
import us.zoom.sdk.CustomizedMiniMeetingViewSize;
import us.zoom.videomeetings.R;

/** A 1080 x 1920 px screen at density 3. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MiniMeetingManagerTest {
    private static final long ME = 16778240, PEER = 16779264;
    private ZMActivity activity;
    private MiniMeetingManager manager;
    private ConfMgr conf;

    @Before
    public void setUp() throws Exception {
        // Clearing the static instance makes getInstance build a new manager, so no state kept in
        // an earlier test's instance carries over.
        Field instance = MiniMeetingManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ConfMgr.reset();
        ConfUI.reset();
        ZoomSDKImpl.getInstance().setUIDelegate(null);
        // SDK mode is set before anything reads preferences; the sdkSwitches test initializes
        // again with false.
        VideoBoxApplication.initialize(RuntimeEnvironment.getApplication(), true);
        conf = ConfMgr.getInstance();
        conf.myself = join(ME);
        ConfUI.getInstance().activeVideo = ME;
        activity = Robolectric.buildActivity(ZMActivity.class).setup().get();
        manager = MiniMeetingManager.getInstance();
    }

    /**
     * Adds a user to the meeting's list in call order, after ME from setUp.
     */
    private CmmUser join(long nodeId) {
        CmmUser user = new CmmUser(nodeId);
        conf.userList.users.add(user);
        return user;
    }

    private void show() {
        // The permission is granted first, otherwise showMiniMeeting only asks for it. The main
        // looper is then idled so posted work has run before any check.
        ShadowSettings.setCanDrawOverlays(true);
        manager.showMiniMeeting(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View window() {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        // The mini window is found by its bigVideoView child rather than by position, so other
        // windows do not matter; the result is null when none is attached.
        for (View view : windows.getViews()) {
            if (view.findViewById(R.id.bigVideoView) != null) {
                return view;
            }
        }
        return null;
    }

    private WindowManager.LayoutParams place() {
        return (WindowManager.LayoutParams) window().getLayoutParams();
    }

    /** The units that the window shows, but for its base unit. */
    private List<VideoRendererUnit> shown() {
        List<VideoRendererUnit> units = new ArrayList<>();
        for (VideoRendererUnit unit : conf.getVideoObj().units) {
            // A unit counts only while it is created and not yet destroyed, so units torn down on
            // refresh drop out.
            if (!unit.isBase && unit.created && !unit.destroyed) {
                units.add(unit);
            }
        }
        return units;
    }

    private void touch(View view, int action, float x, float y) {
        // Every event has down time 0 and event time 10. Each call sends one event, so a gesture
        // takes several calls.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, action, x, y, 0));
    }

    @Test
    public void showMiniMeeting_withoutPermissionAsksForItFirst() {
        manager.showMiniMeeting(activity);

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // handleOverlayResult accepts only this same request code. The intent opens the overlay
        // settings screen for this app's package.
        assertEquals(1100, request.requestCode);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), request.intent.getDataString());
        assertNull(window());
    }

    @Test
    public void handleOverlayResult_showsTheWindowOnlyForItsRequestOnceGranted() {
        // A foreign request code is refused, and the matching code is still refused while the
        // permission is missing.
        assertFalse(manager.handleOverlayResult(1, activity));
        assertFalse(manager.handleOverlayResult(1100, activity));
        assertNull(window());

        ShadowSettings.setCanDrawOverlays(true);
        // Once the permission is granted, the matching code shows the window at once, without
        // idling.
        assertTrue(manager.handleOverlayResult(1100, activity));
        assertNotNull(window());
        // The first removal after coming back from the settings screen is skipped.
        manager.removeMiniWindow();
        assertNotNull(window());
        // The second removal goes through, but the window is gone only after the main looper
        // idles.
        manager.removeMiniWindow();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(window());
    }

    @Test
    public void showMiniMeeting_fillsTheDefaultWindowAndMovesTheTaskBack() {
        show();

        WindowManager.LayoutParams place = place();
        // The default window is 360 x 540 px, and x 660 leaves 1080 - 360 - 660 = 60 px to the
        // screen's right edge.
        assertEquals(660, place.x);
        assertEquals(135, place.y);
        assertEquals(360, place.width);
        assertEquals(540, place.height);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, place.type);
        // A single bordered unit for the local user, with a GL width equal to the window's 360 px.
        // Minimizing also mutes my own video and, with no host delegate, moves the task back.
        VideoRendererUnit unit = shown().get(0);
        assertEquals(1, shown().size());
        assertEquals(ME, unit.userId);
        assertTrue(unit.borderVisible);
        assertTrue(conf.getVideoObj().myVideoMuted);
        assertEquals(360, unit.glWidth);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void showMiniMeeting_handsOnToTheHostsDelegate() {
        Activity[] minimized = new Activity[1];
        // A host delegate takes the place of moving the task back: it receives the activity and
        // the task stays in front.
        ZoomSDKImpl.getInstance().setUIDelegate(activity -> minimized[0] = activity);

        show();

        assertSame(activity, minimized[0]);
        assertFalse(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void refresh_showsTheShareElseTheActiveSpeakerWithMoreClientsOrViewOnly() {
        join(PEER);
        ShareSessionMgr share = conf.getShareObj();
        share.activeUserId = PEER;
        // Even a paused share by PEER takes the window: a share unit for PEER and no video units.
        share.shareStatus = ShareSessionMgr.SHARE_STATUS_PAUSED;
        show();
        assertEquals(PEER, share.units.get(0).userId);
        assertTrue(shown().isEmpty());

        // Once the share is over, the status event destroys the share unit and shows PEER as the
        // active video.
        share.shareStatus = 0;
        ConfUI.getInstance().notifyUserStatusChanged(52, PEER, 0);
        assertTrue(share.units.get(0).destroyed);
        assertTrue(shown().get(0).unitName.startsWith("ActiveVideo_"));
        assertEquals(PEER, shown().get(0).userId);

        // Removing index 1, which is PEER, leaves only ME. A view-only meeting with the feature on
        // still gets an active video unit.
        conf.userList.users.remove(1);
        conf.viewOnlyMeeting = true;
        conf.getConfContext().viewOnlyFeatureOn = true;
        ConfUI.getInstance().notifyUserStatusChanged(52, PEER, 0);
        assertTrue(shown().get(0).unitName.startsWith("ActiveVideo_"));
    }

    @Test
    public void setCustomSize_placesTheWindowBelowTheStatusBar() {
        // null keeps the default size, as the first show's x of 660 confirms.
        manager.setCustomSize(null);
        show();
        assertEquals(660, place().x);
        manager.removeMiniWindow();

        // 300 x 400 px with a 20 dp right margin: at density 3 that is 60 px, so x is 720. The 10
        // dp top margin is not used, and y is the status bar height.
        manager.setCustomSize(new CustomizedMiniMeetingViewSize(300, 400, 10, 20));
        show();
        WindowManager.LayoutParams place = place();
        assertEquals(1080 - 300 - 60, place.x);
        assertEquals(ZmStatusBarUtils.getStatusBarHeight(activity), place.y);
        assertEquals(300, place.width);
        assertEquals(400, place.height);
        manager.removeMiniWindow();

        // A width of 0 falls back to the default 360 px while the right margin still applies, so x
        // is 660.
        manager.setCustomSize(new CustomizedMiniMeetingViewSize(0, 400, 10, 20));
        show();
        assertEquals(360, place().width);
        assertEquals(1080 - 360 - 60, place().x);
    }

    @Test
    public void drag_staysOnScreenAndIsKeptWhileATapReturnsToTheMeeting() {
        show();
        View window = window();
        touch(window, MotionEvent.ACTION_DOWN, 500, 500);
        // Moving from (500, 500) to (-1500, 5000) would push the window off screen, so x is
        // clamped to 0 and y to 1920 - 540 = 1380, the bottom edge.
        touch(window, MotionEvent.ACTION_MOVE, -1500, 5000);
        assertEquals(0, place().x);
        assertEquals(1920 - 540, place().y);

        // The dragged x is kept when the window is removed and shown again.
        manager.removeMiniWindow();
        show();
        assertEquals(0, place().x);

        window = window();
        // A down and an up at the same point form a tap. It starts the meeting activity with
        // FLAG_ACTIVITY_REORDER_TO_FRONT, and the window is gone after idling.
        touch(window, MotionEvent.ACTION_DOWN, 100, 100);
        touch(window, MotionEvent.ACTION_UP, 100, 100);
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZMActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(window());
    }

    @Test
    public void returnToMeeting2_bringsTheMeetingBackAndForgetsTheWindow() {
        show();
        manager.returnToMeeting2();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertNull(window());
        assertTrue(shown().isEmpty());
        // After returnToMeeting2 the manager stops refreshing, so a later user status event adds
        // no unit.
        ConfUI.getInstance().notifyUserStatusChanged(52, ME, 0);
        assertTrue(shown().isEmpty());
    }

    @Test
    public void meetingEvents_refreshOrResetTheWindow() {
        join(PEER);
        show();
        ConfUI ui = ConfUI.getInstance();
        // txtWaitingTitle is hidden while a unit is shown and visible while the window has none.
        View waiting = window().findViewById(R.id.txtWaitingTitle);
        assertEquals(View.GONE, waiting.getVisibility());

        // This conference status event clears the units and shows the waiting title, and the next
        // user status event for ME brings one unit back.
        ui.notifyConfStatusChanged(39, 1);
        assertTrue(shown().isEmpty());
        assertEquals(View.VISIBLE, waiting.getVisibility());
        ui.notifyUserStatusChanged(52, ME, 0);
        assertEquals(1, shown().size());
        assertEquals(View.GONE, waiting.getVisibility());

        // In silent mode, the user event with 1 keeps the unit and the one with 0 clears it.
        conf.getConfContext().silentMode = true;
        ui.notifyUserEvent(1, PEER, 0);
        assertEquals(1, shown().size());
        ui.notifyUserEvent(0, PEER, 0);
        assertTrue(shown().isEmpty());
        assertEquals(View.VISIBLE, waiting.getVisibility());

        // Once the meeting activity is gone, returning only removes the window.
        ui.notifyConfStatusChanged(1, 0);
        manager.returnToMeeting2();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sdkSwitches_areOnOnlyInSdkModeWhenStoredOn() {
        // Both switches are stored on while in SDK mode from setUp. The third switch was never
        // stored and reads false.
        PreferenceUtil.saveBooleanValue(SdkConfigFlags.KEY_LARGE_SHARE_VIDEO_SCENE_MODE, true);
        PreferenceUtil.saveBooleanValue(SdkConfigFlags.KEY_ALWAYS_SHOW_MEETING_TOOLBAR, true);
        assertTrue(SdkConfigFlags.isLargeShareVideoSceneMode());
        assertTrue(SdkConfigFlags.isAlwaysShowMeetingToolbar());
        assertFalse(SdkConfigFlags.isNoLeaveMeetingButtonForHost());

        // Initializing again outside SDK mode turns the stored switch off without changing its
        // stored value.
        VideoBoxApplication.initialize(RuntimeEnvironment.getApplication(), false);
        assertFalse(SdkConfigFlags.isLargeShareVideoSceneMode());
    }
}
