/*
 * Tests a singleton manager that keeps per-slot base, user, preview, active-video and share
 * renderer units, checked against in-memory conference objects whose fields the tests set
 * directly. setUp builds a fresh singleton by clearing its static field, resets the conference and
 * UI state, drops the account profile, joins the local user and creates a base unit for SLOT. Each
 * test then calls the manager and inspects the newest unit appended to the video object's list.
 * The checks cover one unit per key, rects scaled from percentages, clearing versus removing a
 * slot, size changes, watermark placement and rebinding to the local user.
 */
package com.belrozo.videobox.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.ConfUI;
import com.belrozo.videobox.confapp.RendererUnitInfo;
import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.ptapp.PTUserProfile;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

import us.zoom.sdk.MobileRTCVideoUnitRenderInfo;

public class SdkRendererManagerTest {
    /**
     * Node ids for the local user and two other participants.
     */
    private static final long ME = 16778240, PEER = 16779264, THIRD = 16780288;
    /**
     * SLOT gets its base unit in setUp; OTHER_SLOT has none until a test creates one.
     */
    private static final int SLOT = 3, OTHER_SLOT = 4;
    private SdkRendererManager manager;
    private ConfMgr conf;
    /**
     * Percent-based render info (left 25, top 0, width 50, height 100); JUnit builds a new test
     * instance per test, so a test's edits to this object stay in that test.
     */
    private final MobileRTCVideoUnitRenderInfo info = new MobileRTCVideoUnitRenderInfo(25, 0, 50, 100);

    @Before
    public void setUp() throws Exception {
        // Clearing the private static singleton makes getInstance build a new manager, so slots
        // and units from an earlier test do not carry over.
        Field instance = SdkRendererManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ConfMgr.reset();
        ConfUI.reset();
        PTApp.getInstance().setCurrentUserProfile(null);
        conf = ConfMgr.getInstance();
        conf.myself = join(ME);
        manager = SdkRendererManager.getInstance();
        // Every test starts with SLOT already holding its base unit, which later checks find as
        // the last unit with isBase set.
        assertTrue(manager.createVideoUnit3(800, 600, SLOT));
    }

    private CmmUser join(long nodeId) {
        CmmUser user = new CmmUser(nodeId);
        conf.userList.users.add(user);
        return user;
    }

    /**
     * Units are appended in creation order, so the last entry is the one the previous manager call
     * made.
     */
    private VideoRendererUnit last() {
        List<VideoRendererUnit> units = conf.getVideoObj().units;
        return units.get(units.size() - 1);
    }

    /**
     * Joining the four values into one string makes a failure show the whole rect at once.
     */
    private static void assertRect(int left, int top, int width, int height, RendererUnitInfo rect) {
        assertEquals(left + "," + top + "," + width + "," + height,
                rect.left + "," + rect.top + "," + rect.width + "," + rect.height);
    }

    @Test
    public void userUnits_oneForEachUserUpdatedRemovedAndRebound() {
        // The aspect mode is copied onto the unit at creation.
        info.aspect_mode = 2;
        assertTrue(manager.createUserUnit(info, 800, 600, SLOT, PEER));
        VideoRendererUnit unit = last();
        assertEquals("Video_3_16779264", unit.unitName);
        assertEquals(PEER, unit.userId);
        assertEquals(2, unit.aspectMode);
        assertTrue(unit.created);
        // In an 800x600 view: left 25% of 800 = 200, width 50% of 800 = 400, height 100% of 600 =
        // 600.
        assertRect(200, 0, 400, 600, unit.unitInfo);
        // A second unit for the same slot and user is refused.
        assertFalse(manager.createUserUnit(info, 800, 600, SLOT, PEER));

        // A width above 100 is clamped to 100 in the caller's own info object, so the rect becomes
        // 800 wide while left stays 200.
        info.widthPercent = 150;
        info.is_username_visible = true;
        manager.updateUserUnit(info, 800, 600, SLOT, PEER);
        assertEquals(100, info.widthPercent);
        assertRect(200, 0, 800, 600, unit.unitInfo);
        assertTrue(unit.usernameVisible);

        // removeUser unbinds the unit; rebindUserUnit binds it back to the user it was created
        // for.
        unit.removeUser();
        manager.rebindUserUnit(PEER, SLOT);
        assertEquals(PEER, unit.userId);

        // Removal destroys the unit and clears its renderer, after which the same slot and user
        // can be created again.
        manager.removeUserUnit(PEER, SLOT);
        assertTrue(unit.destroyed && unit.rendererCleared);
        assertTrue(manager.createUserUnit(info, 800, 600, SLOT, PEER));
        assertTrue(manager.createUserUnit(info, 800, 600, SLOT, THIRD));
        // destroyUserUnits drops every user unit of the slot, which is why THIRD can be created
        // again right after.
        manager.destroyUserUnits(SLOT);
        assertTrue(last().destroyed);
        assertTrue(manager.createUserUnit(info, 800, 600, SLOT, THIRD));

        // Once leaving has completed, the manager refuses both new user units and new slot base
        // units.
        ConfUI.getInstance().leaveComplete = true;
        assertFalse(manager.createUserUnit(info, 800, 600, SLOT, PEER));
        assertFalse(manager.createVideoUnit3(800, 600, OTHER_SLOT));
    }

    @Test
    public void previewUnit_showsTheDefaultCameraOncePerSlot() {
        // The preview unit takes the video object's default camera and is bound to no user (id 0).
        conf.getVideoObj().defaultCamera = "1";
        assertTrue(manager.createPreviewUnit(info, 800, 600, SLOT));
        VideoRendererUnit preview = last();
        assertEquals("MyPreview_3", preview.unitName);
        assertEquals("1", preview.camera);
        assertEquals(0, preview.userId);
        assertFalse(manager.createPreviewUnit(info, 800, 600, SLOT));

        // After destroyPreviewUnit the slot accepts a new preview.
        manager.destroyPreviewUnit(SLOT);
        assertTrue(preview.destroyed);
        assertTrue(manager.createPreviewUnit(info, 800, 600, SLOT));
    }

    @Test
    public void activeUnit_picksItsUserFromTheMeeting() {
        // With no local user and a webinar-attendee meeting, the active unit is bound to user id
        // 1.
        conf.myself = null;
        conf.webinarAttendee = true;
        assertTrue(manager.createActiveUnit(info, 800, 600, SLOT));
        VideoRendererUnit active = last();
        assertEquals("ActiveVideo_3", active.unitName);
        assertEquals(1, active.userId);
        assertFalse(manager.createActiveUnit(info, 800, 600, SLOT));

        conf.myself = conf.userList.users.get(0);
        ConfUI.getInstance().activeVideo = PEER;
        // Zeroed before each update so an id picked earlier cannot satisfy the next check.
        active.userId = 0;
        manager.updateActiveUnitUser(SLOT);
        // With only the local user in the list, the update gives id 0.
        assertEquals("one client", 0, active.userId);

        join(PEER);
        // With two users it follows the UI's active video (PEER).
        manager.updateActiveUnitUser(SLOT);
        assertEquals("two clients", PEER, active.userId);

        join(THIRD);
        manager.updateActiveUnitUser(SLOT);
        // With three users in automatic mode it gives id 1; manual mode switches to the selected
        // user.
        assertEquals("automatic", 1, active.userId);
        conf.getVideoObj().manualMode = true;
        conf.getVideoObj().selectedUser = THIRD;
        manager.updateActiveUnitUser(SLOT);
        assertEquals("manual", THIRD, active.userId);

        conf.viewOnlyMeeting = true;
        manager.updateActiveUnitUser(SLOT);
        // With manual mode and THIRD still selected, a view-only meeting keeps THIRD.
        assertEquals("view-only", THIRD, active.userId);
        ConfUI.getInstance().activeVideo = 0;
        active.userId = 0;
        manager.updateActiveUnitUser(SLOT);
        assertEquals("view-only, no active video", 0, active.userId);

        // 0,50,50,50 in 800x600 gives left 0, top 50% of 600 = 300, width 400, height 300.
        manager.updateActiveUnit(new MobileRTCVideoUnitRenderInfo(0, 50, 50, 50), 800, 600, SLOT);
        assertRect(0, 300, 400, 300, active.unitInfo);
        manager.destroyActiveUnit(SLOT);
        assertTrue(active.destroyed);
    }

    @Test
    public void shareUnit_needsASlotOfItsOwn() {
        RendererUnitInfo rect = new RendererUnitInfo(0, 0, 800, 600);
        // A slot that already holds a user unit refuses a share unit and returns -1.
        assertTrue(manager.createUserUnit(info, 800, 600, SLOT, PEER));
        assertEquals(-1, manager.startShareUnit(rect, 800, 600, SLOT, PEER));

        // After clearing the slot's units, the share starts and returns the same handle the unit
        // reports from getRendererInfo.
        manager.clearSlotUnits(SLOT);
        long share = manager.startShareUnit(rect, 800, 600, SLOT, PEER);
        ShareRendererUnit unit = conf.getShareObj().units.get(0);
        assertEquals(unit.getRendererInfo(), share);
        assertEquals(PEER, unit.userId);
        // While the share owns the slot, user, preview and active units are all refused.
        assertFalse(manager.createUserUnit(info, 800, 600, SLOT, PEER));
        assertFalse(manager.createPreviewUnit(info, 800, 600, SLOT));
        assertFalse(manager.createActiveUnit(info, 800, 600, SLOT));

        // Updating returns the same handle and applies the new 400x300 view size.
        assertEquals(share, manager.updateShareUnit(new RendererUnitInfo(0, 0, 400, 300), 400, 300, SLOT));
        assertEquals(400, unit.glWidth);
        // setShareUnitRect sets the pixel rect directly, without percentage scaling.
        manager.setShareUnitRect(10, 20, 30, 40, SLOT);
        assertRect(10, 20, 30, 40, unit.unitInfo);

        manager.destroyShareUnit(SLOT);
        assertTrue(unit.destroyed);
        // With no share unit left, updateShareUnit returns 0.
        assertEquals(0, manager.updateShareUnit(rect, 800, 600, SLOT));
    }

    @Test
    public void clearSlotUnits_keepsTheSlotWhileRemoveSlotReleasesIt() {
        // The base unit made in setUp is still the last unit here.
        VideoRendererUnit base = last();
        assertTrue(base.isBase);
        assertTrue(manager.createActiveUnit(info, 800, 600, SLOT));
        VideoRendererUnit active = last();

        // clearSlotUnits destroys the slot's extra units but keeps the slot, so units can be
        // created on it again.
        manager.clearSlotUnits(SLOT);
        assertTrue(active.destroyed);
        assertTrue(manager.hasVideoUnit(SLOT));
        assertTrue(manager.createActiveUnit(info, 800, 600, SLOT));

        // removeSlot destroys the base and the remaining units and takes the base out of the list.
        manager.removeSlot(SLOT);
        assertFalse(manager.hasVideoUnit(SLOT));
        assertTrue(base.destroyed && last().destroyed);
        assertFalse(conf.getVideoObj().units.contains(base));

        // Creating a base unit for a slot that has one replaces it: the earlier base is destroyed
        // and removed.
        assertTrue(manager.createVideoUnit3(800, 600, SLOT));
        base = last();
        assertTrue(manager.createVideoUnit3(400, 300, SLOT));
        assertTrue("the earlier base is released", base.destroyed);
        assertFalse(conf.getVideoObj().units.contains(base));
    }

    @Test
    public void onViewSizeChanged_reachesEveryUnitOfTheSlot() {
        // The video list ends up as SLOT's base, preview, active and user units, then OTHER_SLOT's
        // base; the share unit goes to the share object's list.
        manager.createPreviewUnit(info, 800, 600, SLOT);
        manager.createActiveUnit(info, 800, 600, SLOT);
        manager.createUserUnit(info, 800, 600, SLOT, PEER);
        manager.createVideoUnit3(800, 600, OTHER_SLOT);
        manager.startShareUnit(new RendererUnitInfo(0, 0, 800, 600), 800, 600, OTHER_SLOT, PEER);

        // Each size change reaches only the units of its own slot, share unit included.
        manager.onViewSizeChanged(400, 300, SLOT);
        manager.onViewSizeChanged(200, 100, OTHER_SLOT);

        List<VideoRendererUnit> units = conf.getVideoObj().units;
        for (VideoRendererUnit unit : units.subList(0, 4)) {
            assertEquals(400, unit.glWidth);
            assertEquals(300, unit.glHeight);
        }
        assertEquals(200, units.get(4).glWidth);
        assertEquals(200, conf.getShareObj().units.get(0).glWidth);
    }

    @Test
    public void setSlotVisible_handsTheWatermarkToOneUnitWhenTheAccountNeedsIt() {
        // PEER joins so the meeting has two users.
        join(PEER);
        manager.createActiveUnit(info, 800, 600, SLOT);
        VideoRendererUnit active = last();
        manager.createUserUnit(info, 800, 600, SLOT, PEER);
        // With no account profile asking for a watermark, no unit shows one.
        manager.setSlotVisible(SLOT, true);
        assertFalse("not needed", active.isWatermarkVisible());

        // Once the profile asks for it, SLOT's active unit shows the watermark and is marked idle.
        PTUserProfile account = new PTUserProfile();
        account.sdkNeedWaterMark = true;
        PTApp.getInstance().setCurrentUserProfile(account);
        manager.setSlotVisible(SLOT, true);
        assertTrue(active.isWatermarkVisible() && active.idle);

        // OTHER_SLOT gets units for the local user and for PEER.
        manager.createVideoUnit3(800, 600, OTHER_SLOT);
        manager.createUserUnit(info, 800, 600, OTHER_SLOT, ME);
        VideoRendererUnit mine = last();
        manager.createUserUnit(info, 800, 600, OTHER_SLOT, PEER);
        VideoRendererUnit peers = last();
        manager.setSlotVisible(OTHER_SLOT, true);
        // While SLOT holds the watermark, OTHER_SLOT's units do not show it.
        assertFalse("one slot holds it", peers.isWatermarkVisible());

        // Hiding SLOT releases the watermark; OTHER_SLOT then gives it to PEER's unit rather than
        // the local user's.
        manager.setSlotVisible(SLOT, false);
        assertFalse(active.isWatermarkVisible());
        manager.setSlotVisible(OTHER_SLOT, true);
        assertTrue("the preferring unit", peers.isWatermarkVisible());
        assertFalse(mine.isWatermarkVisible());

        // With PEER's unit gone, the watermark falls to the local user's unit.
        manager.removeUserUnit(PEER, OTHER_SLOT);
        manager.setSlotVisible(OTHER_SLOT, true);
        assertTrue("the first other", mine.isWatermarkVisible());
    }

    @Test
    public void myselfUnits_areBoundToMyselfInEverySlot() {
        // Local-user units exist in both slots, plus one PEER unit in OTHER_SLOT.
        manager.createVideoUnit3(800, 600, OTHER_SLOT);
        manager.createUserUnit(info, 800, 600, SLOT, ME);
        VideoRendererUnit mine = last();
        manager.createUserUnit(info, 800, 600, OTHER_SLOT, ME);
        VideoRendererUnit mineElsewhere = last();
        manager.createUserUnit(info, 800, 600, OTHER_SLOT, PEER);
        VideoRendererUnit peers = last();

        // All three units are unbound before each call so every method is checked by itself: each
        // must bind the local user's units in every slot and leave PEER's unit unbound.
        for (Runnable call : new Runnable[]{manager::rebindMyselfUnit, manager::refreshMyselfUnit,
                manager::updateMyselfUnit}) {
            mine.removeUser();
            mineElsewhere.removeUser();
            peers.removeUser();
            call.run();
            assertEquals(ME, mine.userId);
            assertEquals(ME, mineElsewhere.userId);
            assertEquals(0, peers.userId);
        }
    }
}
