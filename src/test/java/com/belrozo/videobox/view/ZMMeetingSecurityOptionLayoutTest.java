/*
 * Robolectric tests for a meeting security layout with passcode and waiting-room rows, a passcode
 * editor and a rules popup, whose states follow the account profile fields the tests set. The test
 * class is itself the layout's listener: it supplies the join-before-host flag and the meeting
 * item, and counts passcode-input and option-click callbacks. setUp installs this test's profile
 * and a fresh activity; newLayout places a new layout in a scroll view as the content view, and
 * tests call it again after changing profile fields that initSecurityOptions must read from
 * scratch. Row states are read back as short strings, and dialogs and popups through Robolectric
 * shadows.
 */
package com.belrozo.videobox.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.text.SpannedString;
import android.text.method.NumberKeyListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrozo.videobox.meeting.security.MeetingSecurityUtil;
import com.belrozo.videobox.ptapp.MeetingInfoProtos;
import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.ptapp.PTUserProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import us.zoom.androidlib.app.ZMActivity;
import us.zoom.videomeetings.R;

@RunWith(RobolectricTestRunner.class)
public class ZMMeetingSecurityOptionLayoutTest implements ZMMeetingSecurityOptionLayout.SecurityOptionListener {
    /**
     * One profile per test instance; setUp installs it in PTApp, so field changes made later in a
     * test reach the layout through it.
     */
    private final PTUserProfile account = new PTUserProfile();
    private ZMActivity activity;
    private ScrollView scrollView;
    private ZMMeetingSecurityOptionLayout layout;
    private boolean joinBeforeHost;
    private ScheduledMeetingItem meetingItem;
    /**
     * Counters raised by the listener callbacks below.
     */
    private int inputShown, optionClicks;

    /**
     * The layout asks the listener for the join-before-host flag; tests flip joinBeforeHost to
     * steer the passcode rules.
     */
    public boolean getChkJBH() {
        return joinBeforeHost;
    }

    /**
     * Tests set meetingItem before applyToMeetingInfo and restoreState, which read the meeting
     * through the listener.
     */
    public ScheduledMeetingItem getMeetingItem() {
        return meetingItem;
    }

    public void onPasscodeInputShown() {
        inputShown++;
    }

    public void onSecurityOptionClicked() {
        optionClicks++;
    }

    @Before
    public void setUp() {
        PTApp.getInstance().setCurrentUserProfile(account);
        activity = Robolectric.buildActivity(ZMActivity.class).setup().get();
        layout = newLayout();
    }

    private ZMMeetingSecurityOptionLayout newLayout() {
        // A fresh layout per call, wrapped in a new scroll view that confirmPasscodeDisable and
        // checkPasscodeValid can scroll.
        ZMMeetingSecurityOptionLayout layout = new ZMMeetingSecurityOptionLayout(activity);
        layout.setMeetingOptionSecurityListener(this);
        scrollView = new ScrollView(activity);
        scrollView.addView(layout);
        activity.setContentView(scrollView);
        return layout;
    }

    private static ScheduledMeetingItem item(String password, boolean waitingRoom) {
        ScheduledMeetingItem item = new ScheduledMeetingItem();
        item.setPassword(password);
        // Waiting-room support is always on here; a test that needs an unsupported meeting turns
        // it off afterwards.
        item.setSupportWaitingRoom(true);
        item.setEnableWaitingRoom(waitingRoom);
        return item;
    }

    private boolean shown(int id) {
        return layout.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** "on", "off", "locked on" or "hidden" for a row. */
    private String state(int rowId, int checkId) {
        CheckedTextView check = layout.findViewById(checkId);
        // A hidden row reports "hidden" whatever its check holds; a disabled check gets the
        // "locked " prefix before on or off.
        return !shown(rowId) ? "hidden" : (check.isEnabled() ? "" : "locked ") + (check.isChecked() ? "on" : "off");
    }

    private String passcode() {
        return state(R.id.optionMeetingPasscode, R.id.chkMeetingPasscode);
    }

    private String waitingRoom() {
        return state(R.id.optionEnableWaitingRoom, R.id.chkEnableWaitingRoom);
    }

    private String tip() {
        // The tip title counts only while the force-enable popup is visible, otherwise null.
        return shown(R.id.zmForceEnableSecurityPopView) ? ((TextView) layout.findViewById(R.id.zmSecurityTitle)).getText().toString() : null;
    }

    private EditText edit() {
        return layout.findViewById(R.id.editPasscode);
    }

    @Test
    public void initSecurityOptions_oldLogicHidesWhatCannotBeChanged() {
        // Old logic (newSecurityLogic off): the waiting room follows the account default, and the
        // security header stays hidden.
        account.waitingRoomOnByDefault = true;
        layout.initSecurityOptions(null, false, false);
        assertEquals("off", passcode());
        assertEquals("on", waitingRoom());
        assertFalse(shown(R.id.zmTxSecurity));

        // A locked waiting room hides its row under the old logic.
        account.waitingRoomLocked = true;
        layout = newLayout();
        layout.initSecurityOptions(null, false, false);
        assertEquals("hidden", waitingRoom());

        // Requiring the waiting room for scheduling hides the whole layout.
        account.waitingRoomRequiredForSchedule = true;
        layout = newLayout();
        layout.initSecurityOptions(null, false, false);
        assertEquals(View.GONE, layout.getVisibility());
    }

    @Test
    public void initSecurityOptions_newLogicForcesOneOptionWithATip() {
        account.newSecurityLogic = true;
        // New logic with the third argument true and the waiting room required for that case:
        // passcode hidden, waiting room locked on, with the matching tip.
        account.waitingRoomRequiredForPmi = true;
        layout.initSecurityOptions(null, false, true);
        assertEquals("hidden", passcode());
        assertEquals("locked on", waitingRoom());
        assertEquals(activity.getString(R.string.zm_tip_msg_force_enable_waitingroom_166840), tip());
        assertFalse(shown(R.id.zmTxSecurity));
        // The close button hides the tip popup.
        layout.findViewById(R.id.zmCloseBtn).performClick();
        assertNull(tip());

        // With the waiting room locked and the third argument false, the passcode is forced on
        // instead and its row is locked.
        account.waitingRoomLocked = true;
        layout = newLayout();
        layout.initSecurityOptions(null, false, false);
        assertEquals("locked on", passcode());
        assertEquals("hidden", waitingRoom());
        assertEquals(activity.getString(R.string.zm_tip_msg_force_enable_passcode_166840), tip());

        // Unlocked, both rows stay editable, the waiting-room tip is still shown and the security
        // header appears.
        account.waitingRoomLocked = false;
        layout = newLayout();
        layout.initSecurityOptions(null, false, false);
        assertEquals("off", passcode());
        assertEquals("on", waitingRoom());
        assertEquals(activity.getString(R.string.zm_tip_msg_force_enable_waitingroom_166840), tip());
        assertTrue(shown(R.id.zmTxSecurity));

        layout = newLayout();
        // An existing meeting with a passcode and the waiting room off shows exactly that, and no
        // tip.
        layout.initSecurityOptions(item("123456", false), true, false);
        assertEquals("on", passcode());
        assertEquals("off", waitingRoom());
        assertNull(tip());
    }

    @Test
    public void updatePasscodeOptions_forcedThenOnThenOff() {
        layout.initSecurityOptions(null, false, false);
        // When join-before-host needs a passcode and the listener reports it on, the row locks on
        // and the input shows a generated passcode that breaks no rule (checkPasscodeRule returns
        // 0).
        account.passcodeRequiredForJbh = true;
        joinBeforeHost = true;
        layout.updatePasscodeOptions(false, null);
        assertEquals("locked on", passcode());
        assertTrue(shown(R.id.linearPasscodeInput));
        assertEquals(0, MeetingSecurityUtil.checkPasscodeRule(edit().getText().toString()));

        joinBeforeHost = false;
        edit().setText("");
        // On by default: the row turns on and the emptied editor is refilled with six characters.
        account.passcodeOnByDefaultForSchedule = true;
        layout.updatePasscodeOptions(false, null);
        assertEquals("on", passcode());
        assertEquals(6, edit().length());

        account.passcodeOnByDefaultForSchedule = false;
        layout.updatePasscodeOptions(false, null);
        assertEquals("off", passcode());
        assertFalse(shown(R.id.linearPasscodeInput));

        // Hidden for scheduling removes the row entirely.
        account.passcodeHiddenForSchedule = true;
        layout.updatePasscodeOptions(false, null);
        assertEquals("hidden", passcode());

        layout.initSecurityOptions(item("pmi123", false), true, true);
        assertEquals("on", passcode());
        assertEquals("pmi123", edit().getText().toString());
        // Locking for the personal meeting (first argument true) locks the row on and empties the
        // editor rather than keeping the item's passcode.
        account.passcodeLockedForPmi = true;
        layout.updatePasscodeOptions(true, null);
        assertEquals("locked on", passcode());
        assertEquals("", edit().getText().toString());
        account.passcodeLockedForPmi = false;
        // An item whose passcode is empty turns the row off.
        layout.updatePasscodeOptions(true, item("", false));
        assertEquals("off", passcode());
    }

    @Test
    public void resetSecurityOptions_followsThePersonalMeetingRules() {
        layout.initSecurityOptions(null, true, true);
        // With no item given, resetSecurityOptions uses the profile's personal meeting item and
        // its passcode.
        account.pmiMeetingItem = item("pmi123", false);
        layout.resetSecurityOptions(null);
        assertEquals("on", passcode());
        assertEquals("pmi123", edit().getText().toString());

        // An item without a passcode turns the row off until join-before-host plus on-by-default
        // turn it on; locking then disables the check.
        layout.resetSecurityOptions(item(null, false));
        assertEquals("off", passcode());
        joinBeforeHost = true;
        account.passcodeOnByDefaultForPmi = true;
        layout.resetSecurityOptions(item(null, false));
        assertEquals("on", passcode());
        account.passcodeLockedForPmi = true;
        layout.resetSecurityOptions(item(null, false));
        assertEquals("locked on", passcode());
    }

    @Test
    public void waitingRoom_lockedDefaultThenMeetingThenPersonalMeeting() {
        account.waitingRoomOnByDefault = true;
        // A meeting that supports the waiting room overrides the account default with its own off
        // setting.
        layout.initSecurityOptions(item(null, false), true, false);
        assertEquals("off", waitingRoom());

        ScheduledMeetingItem unsupported = item(null, false);
        unsupported.setSupportWaitingRoom(false);
        // A meeting without waiting-room support falls back to the account default (on).
        layout.initSecurityOptions(unsupported, true, false);
        assertEquals("on", waitingRoom());

        // With no item and personal-meeting use by default, the setting comes from the profile's
        // personal meeting item.
        account.usePmiByDefault = true;
        account.pmiMeetingItem = item(null, false);
        layout.initSecurityOptions(null, false, false);
        assertEquals("off", waitingRoom());

        account.waitingRoomLocked = true;
        // Locked and allowed forces the waiting room on and disables its check, whatever the item
        // says.
        account.waitingRoomAllowed = true;
        layout.initSecurityOptions(item(null, false), true, false);
        assertEquals("locked on", waitingRoom());
    }

    @Test
    public void tappingRows_togglesAndRefusesBothOffUnderTheNewLogic() {
        account.newSecurityLogic = true;
        layout.initSecurityOptions(item("123456", true), true, false);
        // Turning the passcode off while the waiting room stays on needs no confirmation and hides
        // the input.
        layout.findViewById(R.id.optionMeetingPasscode).performClick();
        assertEquals("off", passcode());
        assertFalse(shown(R.id.linearPasscodeInput));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Turning the waiting room off too leaves both off, so the layout raises the
        // passcode-security alert; both taps reach the listener.
        layout.findViewById(R.id.optionEnableWaitingRoom).performClick();
        assertEquals("off", waitingRoom());
        assertEquals(2, optionClicks);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.zm_description_passcode_security_166840),
                shadowOf(dialog).getTitle());

        layout.findViewById(R.id.optionMeetingPasscode).performClick();
        // With the passcode back on, confirmPasscodeDisable passes at once and needs no scroll
        // view.
        assertTrue(layout.confirmPasscodeDisable(null));
    }

    @Test
    public void confirmPasscodeDisable_scrollsToThePasscodeOnOk() {
        account.newSecurityLogic = true;
        layout.initSecurityOptions(item("123456", false), true, false);
        // The passcode is turned off while the waiting room is already off.
        layout.findViewById(R.id.optionMeetingPasscode).performClick();
        // Returns false and shows the dialog; its OK button moves focus to the passcode editor
        // once queued main-looper work has run.
        assertFalse(layout.confirmPasscodeDisable(scrollView));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(edit().hasFocus());

        account.newSecurityLogic = false;
        // Under the old logic this state passes without a dialog.
        assertTrue(layout.confirmPasscodeDisable(scrollView));
    }

    @Test
    public void passcodeInput_takesAllowedCharactersAndShowsTheRules() {
        account.passcodeNeedsLetter = true;
        account.passcodeNeedsSpecial = true;
        layout.initSecurityOptions(item("123456", false), true, false);
        NumberKeyListener keys = (NumberKeyListener) edit().getKeyListener();
        // The key listener keeps letters, digits and the listed specials and drops the space and
        // the accented letter: "a Z9é!~" becomes "aZ9!~".
        assertEquals("aZ9!~", keys.filter("a Z9é!~", 0, 7, new SpannedString(""), 0, 0).toString());
        assertEquals(android.text.InputType.TYPE_CLASS_TEXT, keys.getInputType());

        // Lifting a touch on the editor notifies the listener once and opens the rules popup with
        // one row per rule.
        edit().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(1, inputShown);
        PopupWindow helper = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(helper.isShowing());
        ViewGroup rules = (ViewGroup) helper.getContentView();
        assertEquals(3, rules.getChildCount());
        edit().setText("ab!");
        // Rows are length, letter, special: "ab!" is too short but has a letter and a special;
        // "1234567" meets only the length rule.
        assertEquals("length, letter, special", "false,true,true", met(rules));
        edit().setText("1234567");
        assertEquals("true,false,false", met(rules));

        // Dismissing hides the popup, and with no listener set a click does not bring it back.
        layout.dismissPasscodeHelper();
        assertFalse(helper.isShowing());
        layout.setMeetingOptionSecurityListener(null);
        edit().performClick();
        assertFalse(helper.isShowing());
    }

    private static String met(ViewGroup rules) {
        // Joins each rule row's checked state with commas, in row order.
        StringBuilder met = new StringBuilder();
        for (int i = 0; i < rules.getChildCount(); i++) {
            met.append(i == 0 ? "" : ",").append(((CheckedTextView) rules.getChildAt(i)).isChecked());
        }
        return met.toString();
    }

    @Test
    public void checkPasscodeValid_alertsForAnEmptyOrRuleBreakingPasscode() {
        layout.initSecurityOptions(item("123456", false), true, false);
        // A passcode on with "123456" passes.
        assertTrue(layout.checkPasscodeValid(activity, scrollView));

        // An empty passcode fails with the passcode-required alert title.
        edit().setText("");
        assertFalse(layout.checkPasscodeValid(activity, scrollView));
        assertEquals(activity.getString(R.string.zm_title_passcode_required_171920),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // "12" breaks a rule and fails with the rule-not-met message.
        edit().setText("12");
        assertFalse(layout.checkPasscodeValid(activity, scrollView));
        assertEquals(activity.getString(R.string.zm_passcode_rule_not_meet_171920),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Turning the passcode off makes the empty-rule check irrelevant, so validation passes.
        layout.findViewById(R.id.optionMeetingPasscode).performClick();
        assertTrue(layout.checkPasscodeValid(activity, scrollView));
    }

    @Test
    public void meetingInfo_appliedComparedSavedAndRestored() {
        ScheduledMeetingItem meeting = item("123456", true);
        meetingItem = meeting;
        layout.initSecurityOptions(meeting, true, true);
        // Right after init from a meeting, nothing counts as changed and applyToMeetingInfo copies
        // the passcode and waiting-room flag.
        assertFalse(layout.isMeetingOptionChanged(meeting));
        MeetingInfoProtos.MeetingInfoProto.Builder info = MeetingInfoProtos.MeetingInfoProto.newBuilder();
        layout.applyToMeetingInfo(info);
        assertEquals("123456", info.getPassword());
        assertTrue(info.getIsEnableWaitingRoom());

        Bundle saved = new Bundle();
        // The state is saved before any toggle, so it holds both options on.
        layout.saveState(saved);
        layout.findViewById(R.id.optionEnableWaitingRoom).performClick();
        assertTrue(layout.isMeetingOptionChanged(meeting));
        // With the passcode off, the applied password is empty and the waiting room is off.
        layout.findViewById(R.id.optionMeetingPasscode).performClick();
        layout.applyToMeetingInfo(info);
        assertEquals("", info.getPassword());
        assertFalse(info.getIsEnableWaitingRoom());

        meetingItem = item(null, true);
        layout = newLayout();
        // Restoring on a fresh layout brings back both rows as on, but the editor stays empty.
        layout.restoreState(saved);
        assertEquals("on", passcode());
        assertEquals("on", waitingRoom());
        assertEquals("", edit().getText().toString());
    }

    @Test
    public void checkPasscodeRule_setsABitForEachBrokenRule() {
        // Rules needing 8 characters, a letter, a digit and a special character.
        account.passcodeMinLength = 8;
        account.passcodeNeedsLetter = true;
        account.passcodeNeedsDigit = true;
        account.passcodeNeedsSpecial = true;
        assertEquals(0, MeetingSecurityUtil.checkPasscodeRule("abc123!?"));
        // Each broken rule sets its own bit: "a1!" breaks only the length rule, "12345678" the
        // letter and special rules, "abcdefg!" only the digit rule.
        assertEquals(MeetingSecurityUtil.RULE_MIN_LENGTH, MeetingSecurityUtil.checkPasscodeRule("a1!"));
        assertEquals(MeetingSecurityUtil.RULE_LETTER | MeetingSecurityUtil.RULE_SPECIAL,
                MeetingSecurityUtil.checkPasscodeRule("12345678"));
        assertEquals(MeetingSecurityUtil.RULE_DIGIT, MeetingSecurityUtil.checkPasscodeRule("abcdefg!"));
        // With no profile installed, no rule applies, so even an empty passcode returns 0.
        PTApp.getInstance().setCurrentUserProfile(null);
        assertEquals(0, MeetingSecurityUtil.checkPasscodeRule(""));
    }
}
