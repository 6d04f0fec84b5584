/*
 * Keeps, per render ID, a slot of renderer units drawn on one GL view and creates, updates and
 * tears them down on request. A slot is registered only by createVideoUnit3, which must run before
 * the preview, active, user and share create methods, since those store the new unit through
 * slots.get(renderId). Within a slot a share unit and the video units exclude each other: video
 * creation refuses while a share unit exists, and startShareUnit refuses while any other unit
 * exists. Layout arrives as percentages that toRendererUnitInfo turns into pixel rects, and
 * setSlotVisible lets at most one slot hold the watermark.
 */
package com.belrozo.videobox.sdk;

import com.belrozo.videobox.confapp.CmmConfStatus;
import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.CmmUserList;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.ConfUI;
import com.belrozo.videobox.confapp.IRendererUnit;
import com.belrozo.videobox.confapp.RendererUnitInfo;
import com.belrozo.videobox.confapp.ShareSessionMgr;
import com.belrozo.videobox.confapp.VideoSessionMgr;
import com.belrozo.videobox.ptapp.PTApp;

import java.util.HashMap;
import java.util.Map;

import us.zoom.sdk.MobileRTCRenderInfo;
import us.zoom.sdk.MobileRTCVideoUnitRenderInfo;

public class SdkRendererManager {
    private static final String LOG_TAG = "s";
    private static SdkRendererManager instance = null;

    /**
     * Render ID to slot. Entries are added only by createVideoUnit3 and removed by removeSlot or
     * destroyAllSlots; lookups elsewhere treat an absent ID as nothing to do or, in the create
     * methods, rely on it being present.
     */
    private Map<Integer, UnitSlot> slots = new HashMap<>();

    /**
     * Runs once, on the first getInstance call, so VideoRendererUnit.init happens before any unit
     * is created.
     */
    private SdkRendererManager() {
        VideoRendererUnit.init();
    }

    /**
     * Units sharing one render ID: videoUnit is the base unit from createVideoUnit3, previewUnit,
     * activeUnit and shareUnit are single optional units, and userUnits holds one unit per user
     * ID.
     */
    final class UnitSlot {
        boolean visible = true;
        VideoRendererUnit videoUnit;
        VideoRendererUnit previewUnit;
        VideoRendererUnit activeUnit;
        ShareRendererUnit shareUnit;
        Map<Long, VideoRendererUnit> userUnits = new HashMap<>();
        /**
         * True while a unit of this slot carries the watermark given by setSlotVisible; cleared
         * when that unit is destroyed or the slot is hidden.
         */
        boolean watermarkShown = false;
    }

    /**
     * Clamps each percentage to 0..100, writing the clamped values back into the caller's object,
     * then scales by the view size with truncating integer division. Example: view 1080x1920 with
     * x 25, y 10, width 150, height 50 clamps width to 100 and yields the rect (270, 192, 1080,
     * 960).
     */
    public static RendererUnitInfo toRendererUnitInfo(MobileRTCRenderInfo renderInfo, int width, int height) {
        if (renderInfo.xPercent < 0)
            renderInfo.xPercent = 0;
        else if (renderInfo.xPercent > 100)
            renderInfo.xPercent = 100;

        if (renderInfo.yPercent < 0)
            renderInfo.yPercent = 0;
        else if (renderInfo.yPercent > 100)
            renderInfo.yPercent = 100;

        if (renderInfo.widthPercent < 0)
            renderInfo.widthPercent = 0;
        else if (renderInfo.widthPercent > 100)
            renderInfo.widthPercent = 100;

        if (renderInfo.heightPercent < 0)
            renderInfo.heightPercent = 0;
        else if (renderInfo.heightPercent > 100)
            renderInfo.heightPercent = 100;

        int x = renderInfo.xPercent * width / 100;
        int y = renderInfo.yPercent * height / 100;
        // Width and height are not shrunk to fit beside x and y, so x 50 with width 100 gives a
        // rect reaching past the right edge of the view.
        int w = renderInfo.widthPercent * width / 100;
        int h = renderInfo.heightPercent * height / 100;

        return new RendererUnitInfo(x, y, w, h);
    }

    /**
     * Synchronized so that concurrent first calls construct the instance only once.
     */
    public static synchronized SdkRendererManager getInstance() {
        if (instance == null) {
            instance = new SdkRendererManager();
        }

        return instance;
    }

    /**
     * Chooses the user the active unit shows from meeting state. Without a user list only a
     * webinar attendee gets bound. A view-only meeting with no active video, or a meeting with a
     * single client, leaves the unit unchanged. With exactly two clients the peer's node ID
     * replaces confUI's active video when a peer is found. Otherwise the unit follows the manually
     * selected user in manual mode, or user 1.
     */
    private static void updateActiveVideoUser(VideoRendererUnit vu) {
        ConfUI confUI = ConfUI.getInstance();
        ConfMgr confMgr = ConfMgr.getInstance();
        long activeVideo = confUI.getActiveVideo();

        CmmUserList userList = confMgr.getUserList();
        if (null == userList) {
            if (confMgr.isWebinarAttendee()) {
                vu.setVideoType(1);
                vu.setUser(1);
            }
            return;
        }

        // Users on hold are not counted, so two participants plus one on hold still take the
        // clientNum == 2 path.
        int clientNum = confMgr.getClientWithoutOnHoldUserCount(true);
        if (confMgr.isViewOnlyMeeting()) {
            if (activeVideo == 0) {
                return;
            } else {
                activeVideo = 1;
            }
        } else if (clientNum == 1) {
            return;
        } else if (clientNum == 2) {
            CmmUser peerUser = userList.getPeerUser(false, true);
            if (peerUser != null) {
                activeVideo = peerUser.getNodeId();
            }
        }

        // Returns without binding when no positive active video ID is known, so manual selection
        // is skipped in that case too.
        if (activeVideo <= 0 || null == vu) return;
        vu.setVideoType(1);
        VideoSessionMgr videoObj = confMgr.getVideoObj();
        // Only the two-client case binds the computed ID itself; for other counts activeVideo
        // matters only through the positivity check above.
        if (clientNum == 2)
            vu.setUser(activeVideo);
        else {
            if (videoObj != null && videoObj.isManualMode()) {
                vu.setUser(videoObj.getSelectedUser());
            } else {
                vu.setUser(1);
            }
        }
    }

    private boolean hasUserUnit(int renderId, long userId) {
        UnitSlot us = slots.get(renderId);
        return us != null && us.userUnits.containsKey(userId);
    }

    /**
     * Returns null once leaving the meeting has completed. getVideoObj is not null-checked here;
     * each of its callers checks it before calling.
     */
    private static VideoRendererUnit createVideoUnit(RendererUnitInfo info, int width, int height, int renderId) {
        ConfUI confUI = ConfUI.getInstance();
        if (confUI.isLeaveComplete()) {
            return null;
        }

        VideoSessionMgr videoObj = ConfMgr.getInstance().getVideoObj();
        return videoObj.createVideoUnit(false, width, height, info, renderId);
    }

    private static ShareRendererUnit createSdkShareUnit(RendererUnitInfo info, int width, int height, int renderId) {
        ConfUI confUI = ConfUI.getInstance();
        if (confUI.isLeaveComplete()) {
            return null;
        }

        ShareSessionMgr shareObj = ConfMgr.getInstance().getShareObj();
        if (shareObj == null) {
            return null;
        }

        return shareObj.createSDKShareUnit(width, height, info, renderId);
    }

    private void bindUserUnit(long userId, int renderId) {
        ConfMgr confMgr = ConfMgr.getInstance();
        CmmConfStatus confStatus = confMgr.getConfStatusObj();
        if (confStatus == null) {
            return;
        }

        UnitSlot us = slots.get(renderId);
        if (us == null)
            return;
        if (us.userUnits == null)
            return;
        for (Map.Entry<Long, VideoRendererUnit> eachUserUnit : us.userUnits.entrySet()) {
            if (confStatus.isSameUser(userId, eachUserUnit.getKey())) {
                eachUserUnit.getValue().setUser(eachUserUnit.getKey());
                break;
            }
        }
    }

    private void destroyAllSlots() {
        for (Map.Entry<Integer, UnitSlot> eachSlot : slots.entrySet()) {
            removeSlot(eachSlot.getKey());
        }
        slots.clear();
    }

    private boolean isWatermarkShown() {
        for (Map.Entry<Integer, UnitSlot> eachSlot : slots.entrySet()) {
            UnitSlot us = eachSlot.getValue();
            if (us != null && us.watermarkShown) {
                return true;
            }
        }
        return false;
    }

    /**
     * Destroys only the base unit through the video session manager; if that manager is
     * unavailable the reference is left as it is.
     */
    private void releaseVideoUnit(int renderId) {
        UnitSlot us = slots.get(renderId);
        if (us == null)
            return;

        if (us.videoUnit != null) {
            VideoSessionMgr videoObj = ConfMgr.getInstance().getVideoObj();
            if (videoObj == null)
                return;
            videoObj.destroyVideoUnit(us.videoUnit);
            us.videoUnit = null;
        }
    }

    private boolean hasAnyUnit(int renderId) {
        return hasPreviewUnit(renderId) ||
                hasActiveUnit(renderId) ||
                hasUserUnits(renderId) ||
                hasShareUnit(renderId);
    }

    private boolean hasPreviewUnit(int renderId) {
        UnitSlot us = slots.get(renderId);
        return us != null && (us.previewUnit != null);
    }

    private boolean hasActiveUnit(int renderId) {
        UnitSlot us = slots.get(renderId);
        return us != null && (us.activeUnit != null);
    }

    private boolean hasShareUnit(int renderId) {
        UnitSlot us = slots.get(renderId);
        return us != null && (us.shareUnit != null);
    }

    private boolean hasUserUnits(int renderId) {
        UnitSlot us = slots.get(renderId);
        return us != null && (us.userUnits.size() > 0);
    }

    /**
     * Adds a unit for userID on renderId. Returns false when there is no video session manager,
     * the user already has a unit here, the slot holds a share unit, or creation fails. The slot
     * must already be registered by createVideoUnit3, because the new unit is stored through
     * slots.get(renderId).
     */
    public final boolean createUserUnit(MobileRTCVideoUnitRenderInfo renderInfo, int width, int height, int renderId, long userID) {
        VideoSessionMgr videoObj = ConfMgr.getInstance().getVideoObj();
        if (videoObj == null) {
            return false;
        }

        UnitSlot us = slots.get(renderId);
        if (us == null || !us.userUnits.containsKey(userID)) {
            if (!hasShareUnit(renderId)) {
                RendererUnitInfo rendererInfo = toRendererUnitInfo(renderInfo, width, height);
                VideoRendererUnit vu = createVideoUnit(rendererInfo, width, height, renderId);
                if (null == vu) {
                    return false;
                }
                vu.setVideoType(0);
                // The name combines slot and user: renderId 3 and user 16778240 give
                // Video_3_16778240.
                vu.setUnitName("Video_" + renderId + "_" + userID);
                vu.setUsernameVisible(renderInfo.is_username_visible);
                vu.setBorderVisible(renderInfo.is_border_visible);
                vu.setBackgroundColor(renderInfo.backgroud_color);
                vu.setShowAudioOff(renderInfo.is_show_audio_off);

                videoObj.setAspectMode(vu.getRendererInfo(), renderInfo.aspect_mode);
                vu.onCreate();
                vu.setUser(userID);
                slots.get(renderId).userUnits.put(userID, vu);
                return true;
            }
        }
        return false;
    }

    /**
     * Re-lays out an existing user unit from new percentages and view size and reapplies its
     * display options. It never creates a unit, so an unknown slot or user is a no-op, yet
     * renderInfo is still clamped in place because the rect is computed before the lookup.
     */
    public final void updateUserUnit(MobileRTCVideoUnitRenderInfo renderInfo, int width, int height, int renderId, long userID) {
        VideoSessionMgr videoObj = ConfMgr.getInstance().getVideoObj();
        if (videoObj == null) {
            return;
        }

        RendererUnitInfo rendererInfo = toRendererUnitInfo(renderInfo, width, height);
        UnitSlot us = slots.get(renderId);
        if (us != null && us.userUnits.containsKey(userID)) {
            VideoRendererUnit vu = us.userUnits.get(userID);
            if (vu != null) {
                vu.updateUnitInfo(width, height, rendererInfo);
                vu.setUsernameVisible(renderInfo.is_username_visible);
                vu.setBorderVisible(renderInfo.is_border_visible);
                vu.setBackgroundColor(renderInfo.backgroud_color);
                vu.setShowAudioOff(renderInfo.is_show_audio_off);
                videoObj.setAspectMode(vu.getRendererInfo(), renderInfo.aspect_mode);
            }
        }
    }

    /**
     * Tears the unit down in the order removeUser, clearRenderer, onDestroy; if it carried the
     * watermark, the slot flag is cleared so setSlotVisible can give the watermark out again. The
     * map entry is removed even when its value is null.
     */
    public final void removeUserUnit(long userID, int renderId) {
        UnitSlot us = slots.get(renderId);
        if (us != null && us.userUnits.containsKey(userID)) {
            VideoRendererUnit vu = us.userUnits.get(userID);
            if (vu != null) {
                vu.removeUser();
                vu.clearRenderer();
                vu.onDestroy();
                if (vu.isWatermarkVisible()) {
                    us.watermarkShown = false;
                }
            }
            us.userUnits.remove(userID);
        }
    }

    /**
     * Applies the removeUserUnit teardown to every user unit of the slot and then empties the map;
     * the slot itself stays registered.
     */
    public final void destroyUserUnits(int renderId) {
        UnitSlot us = slots.get(renderId);
        if (us != null) {
            for (Map.Entry<Long, VideoRendererUnit> eachUserUnit : us.userUnits.entrySet()) {
                VideoRendererUnit vu = eachUserUnit.getValue();
                if (vu != null) {
                    vu.removeUser();
                    vu.clearRenderer();
                    vu.onDestroy();
                    if (vu.isWatermarkVisible()) {
                        us.watermarkShown = false;
                    }
                }
            }
            us.userUnits.clear();
        }
    }

    /**
     * First refreshes the active unit's user, then re-sets the user on the first user unit whose
     * key isSameUser matches with userID. The unit is bound to its own stored key rather than to
     * userID.
     */
    public final void rebindUserUnit(long userID, int renderId) {
        updateActiveUnitUser(renderId);

        ConfMgr confMgr = ConfMgr.getInstance();
        CmmConfStatus confStatus = confMgr.getConfStatusObj();
        if (confStatus == null) {
            return;
        }

        UnitSlot us = slots.get(renderId);
        if (us == null)
            return;
        if (us.userUnits == null)
            return;
        for (Map.Entry<Long, VideoRendererUnit> eachUserUnit : us.userUnits.entrySet()) {
            if (confStatus.isSameUser(userID, eachUserUnit.getKey())) {
                eachUserUnit.getValue().setUser(eachUserUnit.getKey());
                break;
            }
        }
    }

    /**
     * Across all slots, re-sets the user on the first unit per slot that isSameUser matches with
     * the local user's node ID, binding it to its stored key.
     */
    public final void rebindMyselfUnit() {
        ConfMgr confMgr = ConfMgr.getInstance();
        CmmConfStatus confStatus = confMgr.getConfStatusObj();
        if (confStatus == null) {
            return;
        }

        CmmUser myself = confMgr.getMyself();
        if (myself == null) {
            return;
        }

        int myUserID = (int) myself.getNodeId();
        for (UnitSlot us : slots.values()) {
            if (us == null)
                continue;

            if (us.userUnits == null)
                continue;

            for (Map.Entry<Long, VideoRendererUnit> eachUserUnit : us.userUnits.entrySet()) {
                if (confStatus.isSameUser(myUserID, eachUserUnit.getKey())) {
                    eachUserUnit.getValue().setUser(eachUserUnit.getKey());
                    break;
                }
            }
        }
    }

    /**
     * Re-runs active-user selection for this slot; no-op without a slot or active unit.
     */
    public final void updateActiveUnitUser(int renderId) {
        UnitSlot us = slots.get(renderId);
        if (us == null || us.activeUnit == null)
            return;

        updateActiveVideoUser(us.activeUnit);
    }

    /**
     * Calls refreshMyself on the first user unit per slot whose key isMyself accepts; slots
     * without such a unit are left untouched.
     */
    public final void refreshMyselfUnit() {
        ConfMgr confMgr = ConfMgr.getInstance();
        CmmConfStatus confStatus = confMgr.getConfStatusObj();
        if (confStatus == null) {
            return;
        }

        for (Map.Entry<Integer, UnitSlot> eachSlot : slots.entrySet()) {
            UnitSlot us = eachSlot.getValue();
            if (us == null)
                continue;

            if (us.userUnits == null)
                continue;

            for (Map.Entry<Long, VideoRendererUnit> eachUserUnit : us.userUnits.entrySet()) {
                if (confStatus.isMyself(eachUserUnit.getKey())) {
                    eachUserUnit.getValue().refreshMyself();
                    break;
                }
            }
        }
    }

    /**
     * Same scan as refreshMyselfUnit, but calls updateMyself(false) on the matching unit.
     */
    public final void updateMyselfUnit() {
        ConfMgr confMgr = ConfMgr.getInstance();
        CmmConfStatus confStatus = confMgr.getConfStatusObj();
        if (confStatus == null) {
            return;
        }

        for (Map.Entry<Integer, UnitSlot> eachSlot : slots.entrySet()) {
            UnitSlot us = eachSlot.getValue();
            if (us == null)
                continue;

            if (us.userUnits == null)
                continue;

            for (Map.Entry<Long, VideoRendererUnit> eachUserUnit : us.userUnits.entrySet()) {
                if (confStatus.isMyself(eachUserUnit.getKey())) {
                    eachUserUnit.getValue().updateMyself(false);
                    break;
                }
            }
        }
    }

    /**
     * Creates the slot's base unit with a 1x1 rect at the origin and stores it. An existing slot
     * is reused so units already in it survive, and its earlier base unit is released. Otherwise a
     * new slot is registered, which is the only place slots are added.
     */
    public final boolean createVideoUnit3(int width, int height, int renderId) {
        ConfUI confUI = ConfUI.getInstance();
        if (confUI.isLeaveComplete()) {
            return false;
        }

        VideoSessionMgr videoObj = ConfMgr.getInstance().getVideoObj();
        if (videoObj == null) {
            return false;
        }

        RendererUnitInfo rendererInfo = new RendererUnitInfo(0, 0, 1, 1);
        VideoRendererUnit vu = videoObj.createVideoUnit(true, width, height, rendererInfo, renderId);
        if (vu != null) {
            UnitSlot us = new UnitSlot();
            if (slots.containsKey(renderId)) {
                UnitSlot tmp = slots.get(renderId);
                if (tmp != null) {
                    us = tmp;
                }
            }
            // Runs while a reused slot is still in the map, so its earlier base unit is found and
            // destroyed before being replaced; for a new slot nothing is found.
            releaseVideoUnit(renderId);
            us.videoUnit = vu;
            slots.put(renderId, us);
            return true;
        }
        return false;
    }

    /**
     * Creates a preview unit on the default camera. Returns false when the slot already has a
     * preview or share unit, or creation fails; the slot must already be registered. Unlike user
     * and active units, the username visibility option is not applied.
     */
    public final boolean createPreviewUnit(MobileRTCVideoUnitRenderInfo renderInfo, int width, int height, int renderId) {
        VideoSessionMgr videoObj = ConfMgr.getInstance().getVideoObj();
        if (videoObj == null) {
            return false;
        }

        if (!hasPreviewUnit(renderId) &&
                !hasShareUnit(renderId)) {
            RendererUnitInfo rendererInfo = toRendererUnitInfo(renderInfo, width, height);

            VideoRendererUnit vu = createVideoUnit(rendererInfo, width, height, renderId);
            if (null == vu) {
                return false;
            }

            vu.setUnitName("MyPreview_" + renderId);
            vu.setBorderVisible(renderInfo.is_border_visible);
            vu.setBackgroundColor(renderInfo.backgroud_color);
            vu.setShowAudioOff(renderInfo.is_show_audio_off);

            videoObj.setAspectMode(vu.getRendererInfo(), renderInfo.aspect_mode);
            vu.onCreate();
            vu.setCamera(videoObj.getDefaultCameraToUse());

            slots.get(renderId).previewUnit = vu;
            return true;
        }
        return false;

    }

    /**
     * Same teardown order as the other video units; watermarkShown is left alone since
     * setSlotVisible only gives the watermark to active or user units.
     */
    public final void destroyPreviewUnit(int renderId) {
        UnitSlot us = slots.get(renderId);
        if (us == null)
            return;

        if (us.previewUnit != null) {
            us.previewUnit.removeUser();
            us.previewUnit.clearRenderer();
            us.previewUnit.onDestroy();
            us.previewUnit = null;
        }
    }

    /**
     * Creates the unit whose user is picked by updateActiveVideoUser. Returns false when the slot
     * already has an active or share unit, or creation fails; the slot must already be registered.
     * The unit can end up with no user bound, for example while only one client is present.
     */
    public final boolean createActiveUnit(MobileRTCVideoUnitRenderInfo renderInfo, int width, int height, int renderId) {
        VideoSessionMgr videoObj = ConfMgr.getInstance().getVideoObj();
        if (videoObj == null) {
            return false;
        }

        if (!(hasActiveUnit(renderId) ||
                hasShareUnit(renderId))) {
            RendererUnitInfo rendererInfo = toRendererUnitInfo(renderInfo, width, height);

            VideoRendererUnit vu = createVideoUnit(rendererInfo, width, height, renderId);
            if (null == vu) {
                return false;
            }

            vu.setUnitName("ActiveVideo_" + renderId);
            vu.setUsernameVisible(renderInfo.is_username_visible);
            vu.setBorderVisible(renderInfo.is_border_visible);
            vu.setBackgroundColor(renderInfo.backgroud_color);
            vu.setShowAudioOff(renderInfo.is_show_audio_off);

            videoObj.setAspectMode(vu.getRendererInfo(), renderInfo.aspect_mode);
            vu.onCreate();
            updateActiveVideoUser(vu);
            slots.get(renderId).activeUnit = vu;
            return true;
        }
        return false;
    }

    /**
     * Re-lays out the active unit and reapplies its options; no-op without a slot or active unit.
     * It does not re-select the user; updateActiveUnitUser does that.
     */
    public final void updateActiveUnit(MobileRTCVideoUnitRenderInfo renderInfo, int width, int height, int renderId) {
        VideoSessionMgr videoObj = ConfMgr.getInstance().getVideoObj();
        if (videoObj == null) {
            return;
        }

        RendererUnitInfo rendererInfo = toRendererUnitInfo(renderInfo, width, height);
        UnitSlot us = slots.get(renderId);
        if (us != null) {
            if (us.activeUnit != null) {
                us.activeUnit.updateUnitInfo(width, height, rendererInfo);
                us.activeUnit.setUsernameVisible(renderInfo.is_username_visible);
                us.activeUnit.setBorderVisible(renderInfo.is_border_visible);
                us.activeUnit.setBackgroundColor(renderInfo.backgroud_color);
                us.activeUnit.setShowAudioOff(renderInfo.is_show_audio_off);
                videoObj.setAspectMode(us.activeUnit.getRendererInfo(), renderInfo.aspect_mode);
            }
        }
    }

    public final void destroyActiveUnit(int renderId) {
        UnitSlot us = slots.get(renderId);
        if (us == null)
            return;

        if (us.activeUnit != null) {
            us.activeUnit.removeUser();
            us.activeUnit.clearRenderer();
            us.activeUnit.onDestroy();
            // Checked after onDestroy but before the reference is dropped, so the slot flag is
            // cleared when this unit carried the watermark.
            if (us.activeUnit.isWatermarkVisible()) {
                us.watermarkShown = false;
            }
            us.activeUnit = null;
        }
    }

    /**
     * Starts a share unit for userID with a rect already in pixels, so no clamping applies.
     * Returns -1 when there is no video session manager, the slot has any preview, active, user or
     * share unit, leaving has completed, there is no share manager, or creation fails; otherwise
     * it returns the unit's getRendererInfo value. The slot must already be registered.
     */
    public final long startShareUnit(RendererUnitInfo rendererUnitInfo, int width, int height, int renderId, long userID) {
        if (ConfMgr.getInstance().getVideoObj() == null) {
            return -1;
        }
        boolean hasLocalOrRemotePreview = hasPreviewUnit(renderId) || hasActiveUnit(renderId) || hasUserUnits(renderId) || hasShareUnit(renderId);
        if (hasLocalOrRemotePreview) {
            return -1;
        }

        ConfUI confUI = ConfUI.getInstance();
        ShareRendererUnit vu = null;
        if (!confUI.isLeaveComplete()) {
            ShareSessionMgr shareObj = ConfMgr.getInstance().getShareObj();
            if (shareObj != null) {
                vu = shareObj.createSDKShareUnit(width, height, rendererUnitInfo, renderId);
            }
        }

        if (vu != null) {
            vu.onCreate();
            vu.setUser(userID);
            UnitSlot slot = slots.get(renderId);
            slot.shareUnit = vu;
            return slot.shareUnit.getRendererInfo();
        }
        return -1;
    }

    /**
     * Applies a new pixel rect and view size to the share unit and returns its getRendererInfo
     * value, or 0 when there is none, unlike the -1 failure value of startShareUnit.
     */
    public final long updateShareUnit(RendererUnitInfo rendererUnitInfo, int width, int height, int renderId) {
        UnitSlot us = slots.get(renderId);
        if (us != null) {
            if (us.shareUnit != null) {
                us.shareUnit.updateUnitInfo(rendererUnitInfo, width, height);
                return us.shareUnit.getRendererInfo();
            }
        }
        return 0;
    }

    /**
     * The share unit only gets onDestroy, with no removeUser or clearRenderer step.
     */
    public final void destroyShareUnit(int renderId) {
        UnitSlot us = slots.get(renderId);
        if (us == null)
            return;

        if (us.shareUnit != null) {
            us.shareUnit.onDestroy();
            us.shareUnit = null;
        }
    }

    /**
     * Destroys every unit except the base unit and keeps the slot registered, so the create
     * methods work on it again without another createVideoUnit3 call.
     */
    public final void clearSlotUnits(int renderId) {
        UnitSlot us = slots.get(renderId);
        if (us == null)
            return;

        destroyActiveUnit(renderId);
        destroyPreviewUnit(renderId);
        destroyUserUnits(renderId);
        destroyShareUnit(renderId);
    }

    /**
     * Same destruction as clearSlotUnits plus the base unit, then the mapping is removed; an
     * unknown ID is a no-op.
     */
    public final void removeSlot(int renderId) {
        UnitSlot us = slots.get(renderId);
        if (us != null) {
            destroyActiveUnit(renderId);
            destroyPreviewUnit(renderId);
            destroyUserUnits(renderId);
            destroyShareUnit(renderId);
            releaseVideoUnit(renderId);
        }

        slots.remove(renderId);
    }

    /**
     * True only for a registered slot whose base unit from createVideoUnit3 is still present.
     */
    public final boolean hasVideoUnit(int renderId) {
        UnitSlot us = slots.get(renderId);
        return us != null && (us.videoUnit != null);
    }

    /**
     * Forwards the new GL view size to every unit in the slot, base unit included; an unknown ID
     * is a no-op.
     */
    public final void onViewSizeChanged(int width, int height, int renderId) {
        UnitSlot us = slots.get(renderId);
        if (null == us) {
            return;
        }
        if (us.videoUnit != null) {
            us.videoUnit.onGLViewSizeChanged(width, height);
        }

        if (us.previewUnit != null) {
            us.previewUnit.onGLViewSizeChanged(width, height);
        }

        if (us.activeUnit != null) {
            us.activeUnit.onGLViewSizeChanged(width, height);
        }

        if (us.shareUnit != null) {
            us.shareUnit.onGLViewSizeChanged(width, height);
        }

        for (Map.Entry<Long, VideoRendererUnit> eachUserUnit : us.userUnits.entrySet()) {
            IRendererUnit vu = eachUserUnit.getValue();
            if (vu != null) {
                vu.onGLViewSizeChanged(width, height);
            }
        }
    }

    /**
     * Records visibility, idles the active and user units and manages the single watermark. Hiding
     * turns the watermark off on those units and clears the slot flag. Showing, when the SDK needs
     * a watermark and no slot holds one, gives it to the active unit, else a user unit that
     * prefers it, else any user unit; with none of these the flag stays false.
     */
    public final void setSlotVisible(int renderId, boolean visible) {
        UnitSlot us = slots.get(renderId);
        if (us == null) {
            return;
        }

        us.visible = visible;

        if (us.activeUnit != null) {
            us.activeUnit.onIdle();
            if (!visible) {
                us.activeUnit.setWatermarkVisible(false);
            }
        }

        VideoRendererUnit watermarkAlloc = null;
        VideoRendererUnit singleUser = null;
        // HashMap order is unspecified: with several preferring units the last one visited wins,
        // while singleUser is the first non-preferring unit visited.
        for (Map.Entry<Long, VideoRendererUnit> eachUserUnit : us.userUnits.entrySet()) {
            VideoRendererUnit vu = eachUserUnit.getValue();
            if (vu != null) {
                vu.onIdle();
                if (!visible) {
                    vu.setWatermarkVisible(false);
                }
                if (vu.isWatermarkPreferred()) {
                    watermarkAlloc = vu;
                } else if (singleUser == null) {
                    singleUser = vu;
                }
            }

        }

        if (!visible) {
            us.watermarkShown = false;
        }

        if (!PTApp.getInstance().isSdkNeedWaterMark())
            return;

        // Scans every slot, this one included, so once any slot holds the watermark no other slot
        // receives it; if slot A holds it, slot B can take it only when shown after A has been
        // hidden.
        boolean allUIHidden = true;
        for (Map.Entry<Integer, UnitSlot> eachSlot : slots.entrySet()) {
            UnitSlot eachUS = eachSlot.getValue();
            if (eachUS != null) {
                if (eachUS.watermarkShown) {
                    allUIHidden = false;
                    break;
                }
            }
        }

        if (!visible || !allUIHidden)
            return;

        if (us.watermarkShown)
            return;

        if (us.activeUnit != null) {
            us.activeUnit.setWatermarkVisible(true);
        } else if (watermarkAlloc != null) {
            watermarkAlloc.setWatermarkVisible(true);
        } else if (singleUser != null) {
            singleUser.setWatermarkVisible(true);
        } else {
            return;
        }
        us.watermarkShown = true;
    }

    /**
     * Sets the share unit's rect in pixels directly; no-op when the slot or share unit is missing.
     */
    public final void setShareUnitRect(int x, int y, int w, int h, int slotId) {
        UnitSlot us = slots.get(slotId);
        if (us != null) {
            if (us.shareUnit != null) {
                us.shareUnit.setRect(x, y, w, h);
            }
        }
    }
}
