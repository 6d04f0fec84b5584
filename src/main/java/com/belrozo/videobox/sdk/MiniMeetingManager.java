/*
 * Shows a meeting's video in a small floating window drawn over other apps, and lets the user drag
 * it or tap it to go back to the meeting. On Android N and later, showMiniMeeting first checks the
 * overlay permission; if it is missing, it sends the user to the system settings screen, and
 * handleOverlayResult picks up the outcome. Both paths end in showWindow, which sizes the window,
 * adds it through the WindowManager, fills it with video units and registers a conference
 * listener. The listener keeps the units in step with sharing and user events until
 * removeMiniWindow detaches the view and unregisters it. Position and size live in fields of the
 * one shared instance, so a dragged position carries over to the next show.
 */
package com.belrozo.videobox.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.belrozo.videobox.VideoBoxApplication;
import com.belrozo.videobox.common.conf.ConfSettingsUtils;
import com.belrozo.videobox.confapp.CmmConfContext;
import com.belrozo.videobox.confapp.CmmConfStatus;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.ConfUI;
import com.belrozo.videobox.confapp.ShareSessionMgr;
import com.belrozo.videobox.confapp.component.ZMConfComponentMgr;

import us.zoom.androidlib.utils.ZmAppUtils;
import us.zoom.androidlib.utils.ZmCommonUtils;
import us.zoom.androidlib.utils.ZmOsUtils;
import us.zoom.androidlib.utils.ZmStatusBarUtils;
import us.zoom.androidlib.utils.ZmUIUtils;
import us.zoom.plugin.overlay.OverlayPermissionHook;
import us.zoom.sdk.CustomizedMiniMeetingViewSize;
import us.zoom.sdk.MobileRTCVideoUnitRenderInfo;
import us.zoom.sdk.MobileRTCVideoViewManager;
import us.zoom.sdk.ZoomSDK;
import us.zoom.sdk.ZoomUIDelegate;
import us.zoom.videomeetings.R;

public class MiniMeetingManager {
    /**
     * The single shared instance, created lazily by getInstance.
     */
    private static MiniMeetingManager instance;
    /**
     * Activity handed to returnToMeeting; it is cleared on conference status 1 and on removal, and
     * tapping with it null only closes the window.
     */
    private Activity activity;
    private ViewGroup miniView;
    private WindowManager windowManager;
    private MinMeetingView videoView;
    private View waitingTitleView;
    private MobileRTCVideoUnitRenderInfo videoRenderInfo;
    private GestureDetector gestureDetector;
    private int posX;
    /**
     * Window's top-left position in screen pixels; drags and setCustomSize write it, and
     * createLayoutParams reads it.
     */
    private int posY; // no less than status bar height
    // mini window size and the lowest allowed y
    private int width, height, minY;
    // store last touch down location
    private int lastRawX, lastRawY;
    // store screen width and height
    private int screenWidth, screenHeight;

    /**
     * When this is set, updateMiniSize takes width and height from it and leaves the position as
     * setCustomSize placed it.
     */
    private CustomizedMiniMeetingViewSize customSize;
    final int defaultWidthDp = 120, defaultHeightDp = 180, defaultTopDp = 45, defaultMarginDp = 20;
    /**
     * Set by handleOverlayResult so that the next removeMiniWindow call only clears the flag and
     * keeps the window it has just shown.
     */
    private boolean resumePending = false;

    private MiniMeetingManager() {
    }

    /**
     * Registered on each refreshVideoUnits call and removed in removeMiniWindow, so it only reacts
     * while a window has been filled.
     */
    private ConfUI.SimpleConfUIListener confListener = new ConfUI.SimpleConfUIListener() {
        @Override
        public boolean onConfStatusChanged2(int status, long params) {
            switch (status) {
                case 1:
                    activity = null;
                    break;

                case 39:
                    // Clears the units and shows the waiting title only when the status comes with
                    // params 1.
                    if (params == 1) {
                        resetVideoViews();
                    }
                    break;
            }
            return super.onConfStatusChanged2(status, params);
        }

        @Override
        public boolean onUserEvent(int action, long userId, int type) {
            // Every user event rebuilds the units; action 0 in silent mode then clears them again
            // and shows the waiting title.
            refreshVideoUnits();
            if (action == 0) {
                CmmConfContext context = ConfMgr.getInstance().getConfContext();
                if (context != null && context.inSilentMode()) {
                    resetVideoViews();
                }
            }
            return super.onUserEvent(action, userId, type);
        }

        @Override
        public boolean onUserStatusChanged(int status, long userId, int result) {
            if (status == 52) {
                // Goes through refreshIfReady, so this status does nothing unless a window exists.
                refreshIfReady();
            }
            return super.onUserStatusChanged(status, userId, result);
        }
    };

    /**
     * A confirmed single tap counts as a request to return; drags are handled in touchListener.
     */
    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            returnToMeeting2();
            return true;
        }
    }

    /**
     * Double-checked creation: the lock is taken only while no instance exists yet.
     */
    public static MiniMeetingManager getInstance() {
        if (instance == null) {
            synchronized (MiniMeetingManager.class) {
                if (instance == null) {
                    instance = new MiniMeetingManager();
                }
            }
        }
        return instance;
    }

    public void showMiniMeeting(Activity activity) {
        // Before Android N, and whenever drawing overlays is already allowed, the window is shown
        // at once; otherwise the settings result comes back with request code 1100.
        if (ZmOsUtils.isAtLeastN() && !Settings.canDrawOverlays(activity)) {
            if (OverlayPermissionHook.isEnabled()) {
                OverlayPermissionHook.getInstance().beforeRequestPermission(activity);
            }
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + ZmAppUtils.getHostPackageName(activity))), 1100);
        } else {
            showWindow(activity);
        }
    }

    public void setCustomSize(CustomizedMiniMeetingViewSize size) {
        customSize = size;

        // Resolves the position in pixels now, using the application's display metrics;
        // updateMiniSize later raises posY to at least the status bar height.
        ContextWrapper application = VideoBoxApplication.getNonNullInstance();

        // 如果自定义数据为null，将miniWindow放到默认位置
        if (size == null) {
            if (application != null) {
                // Uses the default width. With a 1080 px screen at density 3, width 360 and margin
                // 20 dp (60 px), posX is 660 and posY is 135.
                posX = application.getResources().getDisplayMetrics().widthPixels - ZmUIUtils.dip2px(application, defaultWidthDp) - ZmUIUtils.dip2px(application, defaultMarginDp);
                posY = ZmUIUtils.dip2px(application, defaultTopDp);
            }
            return;
        }
        // 否则将miniWindow放到自定义位置
        if (application != null) {
            // A width of 0 or less is shown at the default width (see updateMiniSize).
            int customWidth = size.getWidth() > 0 ? size.getWidth() : ZmUIUtils.dip2px(application, defaultWidthDp);
            // Width is used as pixels, while the margins are converted from dp. With a 1080 px
            // screen, width 300, right margin 10 dp and top 50 dp at density 3, posX is 1080 - 300
            // - 30 = 750 and posY is 150.
            posX = application.getResources().getDisplayMetrics().widthPixels - customWidth - ZmUIUtils.dip2px(application, size.getRightMargin());
            posY = ZmUIUtils.dip2px(application, size.getTopMargin());
        }
    }

    /**
     * Returns true only when it handled request code 1100 and showed the window. It returns false
     * for other codes, or when permission is still missing and the hook does not allow going on
     * without it.
     */
    public boolean handleOverlayResult(int requestCode, Activity activity) {
        if (requestCode == 1100) {
            if (OverlayPermissionHook.isEnabled()) {
                OverlayPermissionHook.getInstance().afterRequestPermission(activity);
            }
            if (ZmOsUtils.isAtLeastN() && !Settings.canDrawOverlays(activity)) {
                if (!OverlayPermissionHook.isEnabled()
                        || !OverlayPermissionHook.getInstance().allowWithoutPermission()) {
                    return false;
                }
            }
            // Set before showWindow so that a removeMiniWindow call arriving next skips one
            // removal.
            resumePending = true;
            showWindow(activity);
            return true;
        }
        return false;
    }

    public void removeMiniWindow() {
        // Any missing part, or a pending resume, makes this a no-op apart from clearing
        // resumePending.
        if (miniView == null || windowManager == null || videoView == null || resumePending) {
            resumePending = false;
            return;
        }

        MobileRTCVideoViewManager mgr = videoView.getVideoViewMgr();
        if (mgr != null) {
            // Video units are removed before the view leaves the window manager.
            mgr.removeAllVideoUnits();
        }

        try {
            // A failure here is ignored, and the fields are still cleared so the next showWindow
            // inflates a new view.
            windowManager.removeView(miniView);
        } catch (Exception e) {
        }
        miniView = null;
        videoView = null;
        activity = null;
        ConfUI.getInstance().removeListener(confListener);
    }

    /**
     * Returns to the meeting first, while activity is still set, then closes the window, which
     * nulls activity.
     */
    public void returnToMeeting2() {
        if (activity != null) {
            ZoomSDK.getInstance().getMeetingService().returnToMeeting(activity);
        }
        removeMiniWindow();
    }

    private WindowManager.LayoutParams createLayoutParams(Context context) {
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        int layoutType;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On N and later the alert type is chosen only when overlays are allowed; otherwise,
            // and on older versions, the toast type is passed to getSystemAlertWindowType.
            layoutType = Settings.canDrawOverlays(context)
                    ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                    : WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            layoutType = WindowManager.LayoutParams.TYPE_TOAST;
        }
        windowParams.type = ZmCommonUtils.getSystemAlertWindowType(layoutType);
        windowParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowParams.format = PixelFormat.RGBA_8888;

        windowParams.x = posX;
        // The y value is kept at or below the status bar edge even if posY was set lower than
        // minY.
        if (posY < minY) {
            windowParams.y = minY;
        } else {
            windowParams.y = posY;
        }

        windowParams.height = height;
        windowParams.width = width;

        // TOP | LEFT gravity makes x and y offsets from the top-left corner, which the drag math
        // in touchListener assumes.
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;

        return windowParams;
    }


    private void updateMiniSize(Context context, boolean isPortrait) {
        // Every call shown passes true, so this early return is never reached here.
        if (!isPortrait) {
            return;
        }

        if (context == null) {
            return;
        }

        // 如果自定义数据不为null，按自定义数据设置miniWindow的大小
        if (customSize != null) {
            // Custom sizes are used as pixels, unconverted; zero or negative values fall back to
            // the defaults below.
            width = customSize.getWidth();
            height = customSize.getHeight();
        } else {
            // 否则按默认数据设置miniWindow的大小
            width = ZmUIUtils.dip2px(context, defaultWidthDp);
            // At density 2 the default is 240 x 360 px, and on a 1080 px screen the unplaced
            // position becomes (1080 - 240 - 40, 90) = (800, 90).
            height = ZmUIUtils.dip2px(context, defaultHeightDp);

            // Only (0, 0) counts as not yet placed, so a window dragged to x 0 stays there.
            if (posX == 0 && posY == 0) {
                posX = context.getResources().getDisplayMetrics().widthPixels - width
                        - ZmUIUtils.dip2px(context, defaultMarginDp);
                posY = ZmUIUtils.dip2px(context, defaultTopDp);
            }
        }

        if (width <= 0) {
            // default value
            width = ZmUIUtils.dip2px(context, defaultWidthDp);
        }
        if (height <= 0) {
            height = ZmUIUtils.dip2px(context, defaultHeightDp);
        }

        // Status bar height is the lowest y the window may take, both here and while dragging.
        minY = ZmStatusBarUtils.getStatusBarHeight(context);
        if (posY < minY) {
            posY = minY;
        }
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only a tap that the detector confirms consumes the event. A down event still falls
            // through to record the start point, because the simple listener's onDown returns
            // false.
            if (gestureDetector.onTouchEvent(event)) {
                // a single tap returns to the meeting
                return true;
            }
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    lastRawX = (int) event.getRawX();
                    lastRawY = (int) event.getRawY();
                    // Asks the parent not to intercept, so the whole gesture stays with this view.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
                    // 计算手指移动了多少
                    int dx = (int) event.getRawX() - lastRawX;
                    int dy = (int) event.getRawY() - lastRawY;
                    int left = lp.x + dx;
                    int top = lp.y + dy;

                    //边界控制， x,y  范 围控制在window中
                    if (left < 0) left = 0;
                    // Keeps the whole window on screen. With screenWidth 1080 and width 360, a
                    // left of 1160 is clamped to 720; likewise top is held between minY and
                    // screenHeight - height.
                    if (left > screenWidth - width) left = screenWidth - width;
                    if (top < minY) top = minY;
                    if (top > screenHeight - height) top = screenHeight - height;

                    lp.x = left;
                    lp.y = top;
                    posX = left;
                    // Stored so that a later show reopens the window where it was dragged.
                    posY = top;

                    windowManager.updateViewLayout(miniView, lp);
                    lastRawX = (int) event.getRawX();
                    lastRawY = (int) event.getRawY();
                    break;
            }
            return true;
        }
    };

    private void showWindow(Activity activity) {
        if (activity == null) {
            return;
        }

        // Screen size is taken once per show and bounds every drag until the next show.
        screenWidth = ZmUIUtils.getDisplayWidth(activity);
        screenHeight = ZmUIUtils.getDisplayHeight(activity);

        this.activity = activity;
        // Runs before createLayoutParams so that width, height, posX, posY and minY are ready.
        updateMiniSize(activity, true);
        if (windowManager == null) {
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        }
        // The view, detector and render info are built once and reused until removeMiniWindow
        // nulls miniView.
        if (miniView == null) {
            miniView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.zm_sdk_mini_meeting_window, null);
            videoView = miniView.findViewById(R.id.bigVideoView);
            waitingTitleView = miniView.findViewById(R.id.txtWaitingTitle);
            // The same render info object is passed to every unit the window adds.
            videoRenderInfo = new MobileRTCVideoUnitRenderInfo(0, 0, 100, 100);
            videoRenderInfo.is_border_visible = true;
            gestureDetector = new GestureDetector(activity, new TapGestureListener());
            miniView.setOnTouchListener(touchListener);
        }
        // Adding only when not attached lets a repeated show reuse the window already on screen.
        if (!miniView.isAttachedToWindow()) {
            windowManager.addView(miniView, createLayoutParams(activity));
        }
        refreshVideoUnits();
        // A UI delegate, if set, decides what happens to the activity; without one, its task is
        // sent to the back.
        ZoomUIDelegate delegate = ZoomSDKImpl.getInstance().getUIDelegate();
        if (delegate != null) {
            delegate.afterMeetingMinimized(activity);
        } else {
            activity.moveTaskToBack(true);
        }
    }

    private void resetVideoViews() {
        // Uses videoView without a null check, so it relies on the window having been shown.
        MobileRTCVideoViewManager mgr = videoView.getVideoViewMgr();
        if (mgr != null) {
            mgr.removeAllVideoUnits();
        }
        if (waitingTitleView != null) {
            waitingTitleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears all units and adds exactly one. A share unit is added when the share user id is
     * positive and sharing is active or paused; otherwise a video unit is added. The waiting title
     * is hidden over the restored video. The listener is added on each refresh.
     */
    private void refreshVideoUnits() {
        MobileRTCVideoViewManager mgr = videoView.getVideoViewMgr();
        if (mgr == null) return;
        ConfUI.getInstance().addListener(confListener);
        mgr.removeAllVideoUnits();
        // getShareUserId returns -1 when there is no share object, which fails the positive-id
        // test and falls back to a video unit.
        long userId = getShareUserId();
        if (userId > 0 && (isSharingActive() || isSharePaused())) {
            mgr.addShareVideoUnit(userId, videoRenderInfo);
        } else {
            addVideoUnit(mgr);
        }
        if (waitingTitleView != null) {
            waitingTitleView.setVisibility(View.GONE);
        }
        // Called after the units are added, on each refresh.
        videoView.onResume();
    }

    private void addVideoUnit(MobileRTCVideoViewManager mgr) {
        // With at most one client not on hold, counted by getClientWithoutOnHoldUserCount(true),
        // the active video user is pinned unless both the view-only feature and a view-only
        // meeting apply. In every other case, such as two such clients, the active-speaker unit is
        // used.
        if (ConfMgr.getInstance().getClientWithoutOnHoldUserCount(true) <= 1) {
            if (!ConfSettingsUtils.isViewOnlyFeatureOn()
                    || !ConfMgr.getInstance().isViewOnlyMeeting()) {
                long activeVideoUser = ConfUI.getInstance().getActiveVideo();
                CmmConfStatus status = ConfMgr.getInstance().getConfStatusObj();
                // Calls sinkInMuteVideo(true) when the pinned user is the local user.
                if (status != null && status.isMyself(activeVideoUser)) {
                    ZMConfComponentMgr.getInstance().sinkInMuteVideo(true);
                }
                mgr.addAttendeeVideoUnit(activeVideoUser, videoRenderInfo);
                return;
            }
        }

        // display video that actively talking
        mgr.addActiveVideoUnit(videoRenderInfo);
    }

    private void refreshIfReady() {
        // The same three fields that removeMiniWindow checks; all are set only after showWindow.
        if (miniView != null && windowManager != null && videoView != null) {
            refreshVideoUnits();
        }
    }

    private static boolean isSharingActive() {
        ShareSessionMgr shareMgr = ConfMgr.getInstance().getShareObj();
        if (shareMgr == null) {
            return false;
        }
        // Only SHARE_STATUS_SHARING counts; isSharePaused covers the paused state for
        // refreshVideoUnits.
        return shareMgr.getShareStatus() == ShareSessionMgr.SHARE_STATUS_SHARING;
    }

    private static boolean isSharePaused() {
        ShareSessionMgr shareMgr = ConfMgr.getInstance().getShareObj();
        if (shareMgr == null) {
            return false;
        }
        return shareMgr.getShareStatus() == ShareSessionMgr.SHARE_STATUS_PAUSED;
    }

    private static long getShareUserId() {
        ShareSessionMgr shareMgr = ConfMgr.getInstance().getShareObj();
        if (shareMgr == null) {
            return -1;
        }
        // The share object's active user ID; refreshVideoUnits treats only positive values as a
        // share to show.
        return shareMgr.getActiveUserID();
    }
}
