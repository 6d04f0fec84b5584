/*
 * A layout for the security part of a meeting scheduling screen, with a waiting-room toggle, a
 * passcode toggle and a passcode field. The host sets a SecurityOptionListener and then calls
 * initSecurityOptions, which reads account policy from MeetingSecurityUtil and chooses which rows
 * are shown, checked, enabled or forced, under either the new or the old rule set. Clicks on the
 * rows flip the checks, refill or hide the passcode input, and under the new rules warn if both
 * options end up off. The host reads the result through checkPasscodeValid, applyToMeetingInfo and
 * isMeetingOptionChanged, and keeps it across recreation with saveState and restoreState. The
 * isEditMeeting and isUsePmi flags hold state that later passcode filling and option updates
 * depend on.
 */
package com.belrozo.videobox.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrozo.videobox.dialog.passcode.PasscodeDialogHelper;
import com.belrozo.videobox.meeting.security.MeetingSecurityUtil;
import com.belrozo.videobox.ptapp.MeetingInfoProtos;
import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.ptapp.PTUserProfile;
import com.belrozo.videobox.util.AlertDialogUtil;
import com.belrozo.videobox.util.PreferenceUtil;

import us.zoom.androidlib.app.ZMActivity;
import us.zoom.androidlib.util.ZMLog;
import us.zoom.androidlib.utils.ZmAccessibilityUtils;
import us.zoom.androidlib.utils.ZmStringUtils;
import us.zoom.androidlib.widget.ZMAlertDialog;
import us.zoom.androidlib.widget.ZMTip;
import us.zoom.videomeetings.R;

/**
 * The layout is its own click listener for the two option rows and the tip's close button, and
 * onClick dispatches on the view id.
 */
public class ZMMeetingSecurityOptionLayout extends LinearLayout implements View.OnClickListener {
    @Nullable
    private ImageView closeButton;
    @Nullable
    private CheckedTextView passcodeCheck;
    @Nullable
    private LinearLayout passcodeInput;
    @Nullable
    private View passcodeOption;
    /**
     * Set by setMeetingOptionSecurityListener. While it is null, showPasscodeHelper does nothing,
     * updatePasscodeOptions and resetSecurityOptions stop after the visibility step, and toggling
     * or restoring does not re-show the passcode input.
     */
    @Nullable
    private SecurityOptionListener listener;
    /**
     * Created on first use in showPasscodeHelper and shown anchored to passcodeInput.
     */
    @Nullable
    private PasscodeDialogHelper passcodeHelper;
    @Nullable
    private CheckedTextView waitingRoomCheck;
    @Nullable
    private View waitingRoomOption;
    @Nullable
    private TextView securityText;
    @Nullable
    private EditText passcodeEdit;
    /**
     * A single tip that is reused for every forced-option message, so each showTip call replaces
     * its text and anchor.
     */
    @Nullable
    private ZMTip forceEnableTip;
    @Nullable
    private TextView titleText;
    /**
     * Set by initSecurityOptions and restoreState. It picks the edit rules or the schedule rules
     * in updatePasscodeOptions.
     */
    private boolean isEditMeeting = false;
    /**
     * fillPasscode reads it to choose between clearing the field (PMI) and generating a random
     * passcode (non-PMI). It is updated by initSecurityOptions, updatePasscodeOptions and
     * restoreState.
     */
    private boolean isUsePmi = false;

    /**
     * Copies each edit into the helper only while the helper is showing, so the text the helper
     * displays stays in step with the field.
     */
    @Nullable
    protected TextWatcher passcodeWatcher = new TextWatcher() {
        @Override
        public final void afterTextChanged(Editable editable) {
            if (passcodeHelper == null || !passcodeHelper.isShowing()) {
                return;
            }
            passcodeHelper.updatePasscode(editable.toString());
        }

        @Override
        public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }
    };

    public ZMMeetingSecurityOptionLayout(Context context) {
        this(context, null);
    }

    public ZMMeetingSecurityOptionLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews();
    }

    /**
     * Inflating with this as the root lets findViewById find the children. The tip and the
     * security text start out GONE, and only the initialization logic reveals them.
     */
    private void initViews() {
        View.inflate(getContext(), R.layout.zm_meeting_security_options, this);
        waitingRoomCheck = findViewById(R.id.chkEnableWaitingRoom);
        waitingRoomOption = findViewById(R.id.optionEnableWaitingRoom);
        waitingRoomOption.setOnClickListener(this);
        passcodeOption = findViewById(R.id.optionMeetingPasscode);
        passcodeOption.setOnClickListener(this);
        passcodeInput = findViewById(R.id.linearPasscodeInput);
        passcodeCheck = findViewById(R.id.chkMeetingPasscode);
        securityText = findViewById(R.id.zmTxSecurity);
        passcodeEdit = findViewById(R.id.editPasscode);
        forceEnableTip = findViewById(R.id.zmForceEnableSecurityPopView);
        forceEnableTip.setBackgroundColor(getResources().getColor(R.color.zm_v2_schedule_force_tip_bg));
        forceEnableTip.setBorderColor(android.R.color.transparent);
        titleText = findViewById(R.id.zmSecurityTitle);
        closeButton = findViewById(R.id.zmCloseBtn);
        closeButton.setOnClickListener(this);
        forceEnableTip.setVisibility(View.GONE);
        if (securityText != null) {
            securityText.setVisibility(View.GONE);
        }
        if (passcodeEdit != null) {
            // Typed characters are limited to the set in PasscodeKeyListener. The text watcher is
            // added before any text is set, so later fills also reach the helper.
            passcodeEdit.setKeyListener(new PasscodeKeyListener());
            passcodeEdit.addTextChangedListener(this.passcodeWatcher);
            bindTouchListeners();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindTouchListeners() {
        if (passcodeEdit == null) {
            return;
        }
        // On ACTION_UP it returns false, so the EditText still handles focus and cursor placement
        // itself. The click listener covers clicks that arrive without a touch.
        passcodeEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    showPasscodeHelper();
                    return false;
                }
                return false;
            }
        });

        passcodeEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showPasscodeHelper();
            }
        });
    }

    /**
     * Needs the listener. It tells the host first, creates the helper if none exists yet, and
     * seeds the current passcode only when show reports that the helper appeared.
     */
    private void showPasscodeHelper() {
        if (this.listener == null || passcodeEdit == null) {
            return;
        }
        this.listener.onPasscodeInputShown();
        if (passcodeHelper == null) {
            passcodeHelper = new PasscodeDialogHelper(getContext());
        }
        if (passcodeInput != null) {
            if (passcodeHelper.show(passcodeInput)) {
                passcodeHelper.updatePasscode(getPasscode());
            }
        }
        // When spoken feedback is on, the cursor is moved to the end of the text.
        if (ZmAccessibilityUtils.isSpokenFeedbackEnabled(getContext())) {
            passcodeEdit.setSelection(passcodeEdit.getText().toString().length());
        }
    }

    /**
     * The checked value comes from one of these sources: the account default when locked,
     * otherwise the given item, otherwise the PMI item if the profile defaults to PMI and that
     * item exists, otherwise the account default. Example: locked=false, item=null, PMI default on
     * with a PMI item, so the value is taken from the PMI item.
     */
    private void initWaitingRoomState(@Nullable ScheduledMeetingItem scheduledMeetingItem, boolean locked) {
        if (waitingRoomOption == null || waitingRoomCheck == null) {
            return;
        }
        waitingRoomOption.setVisibility(View.VISIBLE);
        PTUserProfile currentUserProfile = PTApp.getInstance().getCurrentUserProfile();
        // Without a profile the row stays visible, but its checked and enabled states are left as
        // they were.
        if (currentUserProfile == null) {
            return;
        }
        if (locked) {
            waitingRoomCheck.setChecked(MeetingSecurityUtil.isWaitingRoomEnabledByDefault(currentUserProfile));
        } else if (scheduledMeetingItem != null) {
            waitingRoomCheck.setChecked(MeetingSecurityUtil.isWaitingRoomEnabled(currentUserProfile, scheduledMeetingItem));
        } else {
            boolean usePmi = MeetingSecurityUtil.isUsePmiByDefault(currentUserProfile);
            ScheduledMeetingItem pmiItem = MeetingSecurityUtil.getPmiMeetingItem();
            if (usePmi && pmiItem != null) {
                waitingRoomCheck.setChecked(MeetingSecurityUtil.isWaitingRoomEnabled(currentUserProfile, pmiItem));
            } else {
                waitingRoomCheck.setChecked(MeetingSecurityUtil.isWaitingRoomEnabledByDefault(currentUserProfile));
            }
        }
        waitingRoomCheck.setEnabled(!locked);
        waitingRoomOption.setEnabled(!locked);
    }

    /**
     * checked also controls whether the input is shown and filled. enabled=false keeps the user
     * from toggling either the check or its row.
     */
    private void setPasscodeState(boolean checked, boolean enabled, @Nullable ScheduledMeetingItem scheduledMeetingItem) {
        if (passcodeCheck == null || passcodeOption == null) {
            return;
        }
        passcodeCheck.setChecked(checked);
        passcodeCheck.setEnabled(enabled);
        passcodeOption.setEnabled(enabled);
        setPasscodeInputVisible(checked, scheduledMeetingItem);
    }

    private void setPasscodeOptionHidden(boolean hidden) {
        if (passcodeOption == null || passcodeInput == null || passcodeCheck == null) {
            return;
        }

        // True hides the option and its input, false shows the option.
        passcodeOption.setVisibility(hidden ? View.GONE : View.VISIBLE);
        // The input appears only when the option is shown and checked, so un-hiding the option
        // does not reveal an input for an unchecked passcode.
        boolean show = !hidden && passcodeCheck.isChecked();
        passcodeInput.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Hiding the input leaves its text in place. Showing it calls fillPasscode.
     */
    private void setPasscodeInputVisible(boolean visible, @Nullable ScheduledMeetingItem scheduledMeetingItem) {
        if (passcodeInput != null) {
            passcodeInput.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (visible) {
            fillPasscode(scheduledMeetingItem);
        }
    }

    private void saveWaitingRoomOption() {
        if (waitingRoomCheck == null) {
            return;
        }
        PreferenceUtil.saveBooleanValue("schedule_opt.enable_waiting_room",
                waitingRoomCheck.isChecked());
    }

    /**
     * The host is told about clicks after the toggle has run, and only for the two option rows,
     * not for the close button.
     */
    @Override
    public void onClick(View view) {
        int viewID = view.getId();
        if (viewID == R.id.optionEnableWaitingRoom) {
            toggleWaitingRoom();
        } else if (viewID == R.id.optionMeetingPasscode) {
            togglePasscode();
        } else if (viewID == R.id.zmCloseBtn && forceEnableTip != null) {
            forceEnableTip.setVisibility(GONE);
        }

        if (viewID == R.id.optionMeetingPasscode || viewID == R.id.optionEnableWaitingRoom) {
            if (listener != null) {
                listener.onSecurityOptionClicked();
            }
        }
    }

    /**
     * confirmPasscodeDisable is passed null, so the dialog's OK button does not scroll. The
     * warning leaves the check as it was toggled.
     */
    private void toggleWaitingRoom() {
        if (waitingRoomCheck == null) {
            return;
        }
        waitingRoomCheck.setChecked(!waitingRoomCheck.isChecked());
        confirmPasscodeDisable(null);
    }

    /**
     * Unchecking also dismisses the helper. The input follows the new state only when a listener
     * can supply the meeting item, and checking refills the passcode through fillPasscode.
     */
    private void togglePasscode() {
        if (passcodeCheck == null) {
            return;
        }
        passcodeCheck.setChecked(!passcodeCheck.isChecked());
        if (passcodeHelper != null && !passcodeCheck.isChecked()) {
            passcodeHelper.dismiss();
        }
        if (listener != null) {
            setPasscodeInputVisible(passcodeCheck.isChecked(), listener.getMeetingItem());
        }
        confirmPasscodeDisable(null);
    }

    /**
     * 密码为空或不符合规则时，滚动到密码输入框并弹框提示
     */
    public final boolean checkPasscodeValid(ZMActivity activity, ScrollView scrollView) {
        // Returns true when the input is hidden or the passcode is unchecked, so only a visible,
        // checked passcode is validated. A non-zero result from checkPasscodeRule counts as a rule
        // failure.
        if (passcodeInput != null && passcodeCheck != null && passcodeInput.getVisibility() == View.VISIBLE
                && passcodeCheck.isChecked()) {
            String passcode = getPasscode();
            if (ZmStringUtils.isEmptyOrNull(passcode) || MeetingSecurityUtil.checkPasscodeRule(passcode) != 0L) {
                scrollToPasscode(scrollView);
                if (ZmStringUtils.isEmptyOrNull(passcode)) {
                    AlertDialogUtil.showAlert(activity, R.string.zm_title_passcode_required_171920,
                            R.string.zm_msg_passcode_required_171920, R.string.zm_btn_ok);
                } else {
                    AlertDialogUtil.showMessage(activity, R.string.zm_passcode_rule_not_meet_171920,
                            R.string.zm_btn_ok);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Adds the window-y gap between the field and the scroll view to the current scroll. Example:
     * scrollY 100, field at y 900, scroll view at y 200 gives a scroll to 800, which brings the
     * field to the top of the scroll view.
     */
    private void scrollToPasscode(final ScrollView scrollView) {
        if (passcodeEdit == null) {
            return;
        }
        int[] editLocation = new int[]{0, 0};
        passcodeEdit.getLocationInWindow(editLocation);
        int[] scrollLocation = new int[]{0, 0};
        scrollView.getLocationInWindow(scrollLocation);
        scrollView.smoothScrollTo(0, scrollView.getScrollY() + (editLocation[1] - scrollLocation[1]));
        passcodeEdit.requestFocus();
    }

    /**
     * 将密码和等候室设置写入会议信息
     */
    public final void applyToMeetingInfo(MeetingInfoProtos.MeetingInfoProto.Builder builder) {
        String password = "";
        // When the input row is hidden, an empty password is written, so an unchecked or hidden
        // passcode clears it in the builder.
        if (passcodeInput != null && passcodeInput.getVisibility() == View.VISIBLE) {
            password = getPasscode();
        }

        builder.setPassword(password);
        if (waitingRoomCheck != null) {
            builder.setIsEnableWaitingRoom(waitingRoomCheck.isChecked());
        }
    }

    public final void initSecurityOptions(
        @Nullable ScheduledMeetingItem item, boolean isEdit, boolean isPmiOn) {
        // Both flags are stored before branching, because updatePasscodeOptions and fillPasscode
        // read them during initialization.
        isEditMeeting = isEdit;
        isUsePmi = isPmiOn;
        if (MeetingSecurityUtil.isNewSecurityLogic()) {
            initWaitingRoomNewLogic(isPmiOn, item);
        } else {
            initWaitingRoomOldLogic(isPmiOn, item);
        }
    }

    /**
     * Older rule set. It hides the whole layout in the one case where nothing is editable;
     * otherwise it applies the passcode options and then shows, hides or initializes the
     * waiting-room row.
     */
    private void initWaitingRoomOldLogic(boolean usePmi, @Nullable ScheduledMeetingItem scheduledMeetingItem) {
        ZMLog.i("ZMMeetingSecurityOption", "initWaitingRoomOldLogic");
        if (waitingRoomOption == null) {
            return;
        }
        boolean waitingRoomLocked = MeetingSecurityUtil.isWaitingRoomLocked();
        boolean waitingRoomAllowed = MeetingSecurityUtil.isWaitingRoomAllowed();
        boolean passcodeLocked = MeetingSecurityUtil.isPasscodeLocked(usePmi);
        boolean waitingRoomRequired = MeetingSecurityUtil.isWaitingRoomRequired(usePmi);
        if (waitingRoomLocked && !waitingRoomAllowed && waitingRoomRequired && !passcodeLocked) {
            // 此时没有可供用户修改的安全选项，隐藏整个布局
            setVisibility(View.GONE);
            return;
        }
        // Passcode options are applied before the waiting-room early return, so the passcode state
        // is set even when the waiting-room row gets hidden.
        updatePasscodeOptions(usePmi, scheduledMeetingItem);
        if (!waitingRoomAllowed) {
            if (waitingRoomLocked) {
                // 等候室被锁定且不允许开启时隐藏该选项
                waitingRoomOption.setVisibility(View.GONE);
                return;
            }
        }
        initWaitingRoomState(scheduledMeetingItem, waitingRoomLocked);
    }

    /**
     * Newer rule set, with three cases: waiting room required and passcode not locked forces the
     * waiting room on and hides the passcode; waiting room locked and not allowed forces the
     * passcode on and hides the waiting room; otherwise normal initialization, except that an item
     * without either option gets the waiting room pre-checked.
     */
    private void initWaitingRoomNewLogic(boolean usePmi, @Nullable ScheduledMeetingItem scheduledMeetingItem) {
        ZMLog.i("ZMMeetingSecurityOption", "initWaitingRoomNewLogic");
        if (waitingRoomCheck == null || waitingRoomOption == null || passcodeOption == null
                || securityText == null || passcodeCheck == null) {
            return;
        }
        boolean waitingRoomLocked = MeetingSecurityUtil.isWaitingRoomLocked();
        boolean waitingRoomAllowed = MeetingSecurityUtil.isWaitingRoomAllowed();
        boolean passcodeLocked = MeetingSecurityUtil.isPasscodeLocked(usePmi);
        boolean waitingRoomRequired = MeetingSecurityUtil.isWaitingRoomRequired(usePmi);
        if (waitingRoomRequired && !passcodeLocked) {
            waitingRoomOption.setVisibility(View.VISIBLE);
            waitingRoomCheck.setChecked(true);
            waitingRoomCheck.setEnabled(false);
            waitingRoomOption.setEnabled(false);
            setPasscodeOptionHidden(true);
            // The tip is shown only when the forced state is not already locked.
            if (!waitingRoomLocked) {
                showTip(waitingRoomCheck, R.string.zm_tip_msg_force_enable_waitingroom_166840);
            }
        } else if (waitingRoomLocked && !waitingRoomAllowed) {
            passcodeOption.setVisibility(View.VISIBLE);
            setPasscodeState(true, false, scheduledMeetingItem);
            waitingRoomOption.setVisibility(View.GONE);
            if (!waitingRoomRequired) {
                showTip(passcodeCheck, R.string.zm_tip_msg_force_enable_passcode_166840);
            }
        } else {
            boolean hasPwdOrWr = hasPasscodeOrWaitingRoom(scheduledMeetingItem);
            // Example: item=null makes hasPwdOrWr false; with the passcode not locked and the
            // waiting room not allowed, the waiting room is checked and the tip shown, but the
            // check stays enabled.
            if (!hasPwdOrWr && !passcodeLocked && !waitingRoomAllowed) {
                updatePasscodeOptions(usePmi, scheduledMeetingItem);
                waitingRoomOption.setVisibility(View.VISIBLE);
                waitingRoomCheck.setChecked(true);
                // 这里的逻辑强制启用了waiting-room，通过showtip告知用户
                showTip(waitingRoomCheck, R.string.zm_tip_msg_force_enable_waitingroom_166840);
            } else {
                updatePasscodeOptions(usePmi, scheduledMeetingItem);
                initWaitingRoomState(scheduledMeetingItem, waitingRoomLocked);
            }
        }
        // The security text appears only when both rows are visible.
        if (waitingRoomOption.getVisibility() == View.VISIBLE && passcodeOption.getVisibility() == View.VISIBLE) {
            securityText.setVisibility(View.VISIBLE);
        } else {
            securityText.setVisibility(View.GONE);
        }
    }

    /**
     * Anchors the shared tip below the given view and sets its title. It does nothing if any of
     * the views is null.
     */
    private void showTip(View view, int textId) {
        if (view == null || forceEnableTip == null || titleText == null) {
            return;
        }
        forceEnableTip.setVisibility(VISIBLE);
        forceEnableTip.setAnchor(view, ZMTip.SIDE_BOTTOM);
        titleText.setText(textId);
    }

    /**
     * A null item counts as having neither option. The waiting room counts only when the item both
     * supports it and has it enabled.
     */
    private static boolean hasPasscodeOrWaitingRoom(@Nullable ScheduledMeetingItem scheduledMeetingItem) {
        return scheduledMeetingItem != null
                && (scheduledMeetingItem.hasPassword()
                || (scheduledMeetingItem.isSupportWaitingRoom()
                && scheduledMeetingItem.isEnableWaitingRoom()));
    }

    /**
     * Stops once the policy hides the passcode option. Otherwise it reaches one of three outcomes:
     * forced (checked, disabled), on (checked, enabled), or off (unchecked, enabled).
     */
    public final void updatePasscodeOptions(boolean usePmi, @Nullable ScheduledMeetingItem scheduledMeetingItem) {
        isUsePmi = usePmi;
        if (!updatePasscodeVisibility(usePmi)) {
            if (listener == null) {
                return;
            }

            // 根据是否编辑会议及JBH设置决定密码选项状态
            boolean isJoinBeforeHost = listener.getChkJBH();

            // Editing is judged by the item's own passcode; scheduling is judged by the default-on
            // setting or an existing PMI passcode. Example: scheduling, not forced, default off,
            // PMI on with a PMI passcode gives checked and enabled.
            if ((isEditMeeting && MeetingSecurityUtil.isPasscodeForcedForEdit(usePmi, isJoinBeforeHost))
                    || (!isEditMeeting
                    && MeetingSecurityUtil.isPasscodeForcedForSchedule(isJoinBeforeHost, usePmi))) {
                setPasscodeState(true, false, scheduledMeetingItem);
            } else if ((isEditMeeting && scheduledMeetingItem != null && scheduledMeetingItem.hasPassword())
                    || (!isEditMeeting
                    && (MeetingSecurityUtil.isPasscodeOnByDefault(isJoinBeforeHost, usePmi) || hasPmiPasscode(usePmi)))) {
                setPasscodeState(true, true, scheduledMeetingItem);
            } else {
                setPasscodeState(false, true, scheduledMeetingItem);
            }
        }
    }

    /**
     * True only when a PMI passcode is enabled for usePmi and the PMI item has a non-empty
     * password.
     */
    private static boolean hasPmiPasscode(boolean usePmi) {
        if (!MeetingSecurityUtil.isPmiPasscodeEnabled(usePmi)) {
            return false;
        }
        ScheduledMeetingItem pmiItem = MeetingSecurityUtil.getPmiMeetingItem();
        if (pmiItem != null && !ZmStringUtils.isEmptyOrNull(pmiItem.getPassword())) {
            return true;
        }
        return false;
    }

    /**
     * Returns true when the policy hides the option, which tells callers to skip setting the
     * passcode state.
     */
    private boolean updatePasscodeVisibility(boolean usePmi) {
        boolean disableUpdate = MeetingSecurityUtil.isPasscodeOptionHidden(usePmi);
        setPasscodeOptionHidden(disableUpdate);
        return disableUpdate;
    }

    /**
     * 使用PMI时填入会议密码，没有则清空；
     * 不使用PMI时填入会议密码，没有且输入框为空时生成随机密码
     */
    private void fillPasscode(@Nullable ScheduledMeetingItem scheduledMeetingItem) {
        if (passcodeEdit == null || passcodeCheck == null) {
            return;
        }
        if (isUsePmi) {
            if (scheduledMeetingItem != null && scheduledMeetingItem.hasPassword()) {
                passcodeEdit.setText(scheduledMeetingItem.getPassword());
            } else {
                passcodeEdit.setText("");
            }
        } else {
            if (scheduledMeetingItem != null && scheduledMeetingItem.hasPassword()) {
                passcodeEdit.setText(scheduledMeetingItem.getPassword());
            } else if (ZmStringUtils.isEmptyOrNull(getPasscode())) {
                final PTUserProfile currentUserProfile = PTApp.getInstance().getCurrentUserProfile();
                if (currentUserProfile != null) {
                    passcodeEdit.setText(currentUserProfile.getRandomPassword());
                }
            }
        }
        // The cursor goes to the end of whatever text was set.
        passcodeEdit.setSelection(passcodeEdit.getText().length());
    }

    /**
     * Returns an empty string when the field is missing, so callers can test for empty without a
     * null check.
     */
    final String getPasscode() {
        if (passcodeEdit == null) {
            return "";
        }
        return this.passcodeEdit.getText().toString();
    }

    private boolean isPasscodeUpdateNeeded(ScheduledMeetingItem scheduledMeetingItem) {
        if (MeetingSecurityUtil.isPasscodeOptionHidden(true)) {
            return false;
        }
        if (listener == null) {
            return false;
        }
        if (MeetingSecurityUtil.isPasscodeForcedForEdit(true, listener.getChkJBH())) {
            return true;
        }
        return !ZmStringUtils.isEmptyOrNull(scheduledMeetingItem.getPassword())
                || listener.getChkJBH()
                && MeetingSecurityUtil.isPasscodeOnByDefault(true, true);
    }

    /**
     * 在密码输入区域显示密码提示，并同步当前密码
     */
    private void refreshPasscodeHelper() {
        if (passcodeHelper == null) {
            passcodeHelper = new PasscodeDialogHelper(getContext());
        }
        if (passcodeInput != null) {
            if (passcodeHelper.show(passcodeInput)) {
                passcodeHelper.updatePasscode(getPasscode());
            }
        }
    }

    /**
     * Returns true under the old rules or while at least one option is checked. Otherwise it shows
     * a warning and returns false, and it returns false with no dialog when there is no context.
     */
    public final boolean confirmPasscodeDisable(@Nullable final ScrollView scrollView) {
        // 仅新逻辑下检查
        if (!MeetingSecurityUtil.isNewSecurityLogic()) {
            return true;
        }

        final Context context = getContext();
        if (isSecurityDisabled()) {
            if (context == null) {
                return false;
            }
            new ZMAlertDialog.Builder(context).setTitle(R.string.zm_description_passcode_security_166840)
                    .setPositiveButton(R.string.zm_btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int which) {
                            // Only callers that pass a scroll view get scrolled to the field after
                            // OK.
                            if (scrollView != null) {
                                scrollToPasscode(scrollView);
                            }
                        }
                    }).create().show();
            return false;
        }
        return true;
    }

    /**
     * True only when both checks exist and both are off. A missing view counts as not disabled.
     */
    private boolean isSecurityDisabled() {
        if (passcodeCheck != null && waitingRoomCheck != null) {

            if (!passcodeCheck.isChecked() && !waitingRoomCheck.isChecked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the waiting-room check, the passcode text and the passcode check with the item. The
     * expected check uses the PMI rules with usePmi fixed to true. Example: no item passcode, JBH
     * off, not forced gives expected unchecked, so a checked box reports a change.
     */
    public final boolean isMeetingOptionChanged(@NonNull ScheduledMeetingItem scheduledMeetingItem) {
        if (waitingRoomCheck != null && scheduledMeetingItem.isEnableWaitingRoom() != waitingRoomCheck.isChecked()) {
            return true;
        }
        if (passcodeEdit != null && !passcodeEdit.getText().toString().equals(scheduledMeetingItem.getPassword())) {
            return true;
        }
        if (passcodeCheck != null) {
            boolean expectedChecked = false;
            if (!MeetingSecurityUtil.isPasscodeOptionHidden(true) && listener != null && (
                    MeetingSecurityUtil.isPasscodeForcedForEdit(true, listener.getChkJBH())
                            || !ZmStringUtils.isEmptyOrNull(scheduledMeetingItem.getPassword())
                            || (listener.getChkJBH() && MeetingSecurityUtil.isPasscodeOnByDefault(true, true)))) {
                expectedChecked = true;
            }
            if (expectedChecked != passcodeCheck.isChecked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing before the helper has been created.
     */
    public final void dismissPasscodeHelper() {
        if (passcodeHelper != null) {
            passcodeHelper.dismiss();
        }
    }

    /**
     * Uses the same keys that restoreState reads. showPasscodeOption is saved so that restore can
     * decide whether to apply enablePasscode.
     */
    public final void saveState(Bundle bundle) {
        if (waitingRoomCheck != null) {
            bundle.putBoolean("enableWaitingRoom", waitingRoomCheck.isChecked());
        }

        if (passcodeOption != null) {
            bundle.putBoolean("showPasscodeOption", passcodeOption.getVisibility() == VISIBLE);
        }
        if (passcodeCheck != null) {
            bundle.putBoolean("enablePasscode", passcodeCheck.isChecked());
        }
        bundle.putBoolean("mIsEditMeeting", isEditMeeting);
        bundle.putBoolean("mIsUsePmi", isUsePmi);
    }

    public final void restoreState(@Nullable Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // Restored first, so that fillPasscode below reads the restored isUsePmi.
        isUsePmi = bundle.getBoolean("mIsUsePmi");
        isEditMeeting = bundle.getBoolean("mIsEditMeeting");
        if (waitingRoomCheck != null) {
            waitingRoomCheck.setChecked(bundle.getBoolean("enableWaitingRoom"));
        }
        if (passcodeOption != null) {
            boolean showPasscodeOption = bundle.getBoolean("showPasscodeOption");
            passcodeOption.setVisibility(showPasscodeOption ? VISIBLE : GONE);
            // The passcode check is restored only while the option is visible. With a listener, a
            // checked passcode calls fillPasscode, which in PMI mode sets the field to the item's
            // passcode or to empty text.
            if (passcodeCheck != null && showPasscodeOption) {
                passcodeCheck.setChecked(bundle.getBoolean("enablePasscode"));
                if (listener != null) {
                    setPasscodeInputVisible(passcodeCheck.isChecked(), listener.getMeetingItem());
                }
            }
        }
    }

    /**
     * Applies the PMI rules with usePmi fixed to true, and uses the PMI item when none is passed.
     * Example: no passcode, JBH on, default-on true gives checked and enabled.
     */
    public final void resetSecurityOptions(@Nullable ScheduledMeetingItem scheduledMeetingItem) {
        if (!updatePasscodeVisibility(true)) {
            if (listener == null) {
                return;
            }
            if (scheduledMeetingItem == null) {
                scheduledMeetingItem = MeetingSecurityUtil.getPmiMeetingItem();
            }
            boolean isJoinBeforeHost = listener.getChkJBH();
            if (MeetingSecurityUtil.isPasscodeForcedForEdit(true, isJoinBeforeHost)) {
                setPasscodeState(true, false, scheduledMeetingItem);
            } else if ((scheduledMeetingItem == null || !scheduledMeetingItem.hasPassword()) && (!isJoinBeforeHost || !MeetingSecurityUtil.isPasscodeOnByDefault(true, true))) {
                setPasscodeState(false, true, scheduledMeetingItem);
            } else {
                setPasscodeState(true, true, scheduledMeetingItem);
            }
        }
    }

    public void setMeetingOptionSecurityListener(
            SecurityOptionListener securityOptionListener) {
        listener = securityOptionListener;
    }

    /**
     * The host supplies the join-before-host state and the current meeting item. It is told when
     * the passcode helper opens and when an option row is clicked.
     */
    public interface SecurityOptionListener {
        boolean getChkJBH();

        @Nullable
        ScheduledMeetingItem getMeetingItem();

        void onPasscodeInputShown();

        void onSecurityOptionClicked();
    }

    /**
     * Built with sign and decimal off, but the accepted set is overridden with the listed
     * characters. The input type is plain text, so a full keyboard is offered.
     */
    private static final class PasscodeKeyListener extends DigitsKeyListener {
        /**
         * Built once for each listener instance and returned by getAcceptedChars to filter key
         * input.
         */
        private final char[] acceptedChars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz!@#$%^&*.?_-+=<>()[]{},\'\\\"/\\\\|:;~`".toCharArray();

        PasscodeKeyListener() {
            super(false, false);
        }

        @Override
        protected final char[] getAcceptedChars() {
            return acceptedChars;
        }

        @Override
        public final int getInputType() {
            return InputType.TYPE_CLASS_TEXT;
        }
    }
}
