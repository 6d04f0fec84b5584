/*
 * The popup is built once, on the first show that finds a profile, with one CheckedTextView for
 * each rule that profile turns on; the minimum length row is always included. updatePasscode
 * checks the text through MeetingSecurityUtil.checkPasscodeRule and ticks each row whose bit is
 * clear in the result. The rows are fixed when first built, so a profile changed later keeps the
 * old rule list and the old minimum length text.
 */
package com.belrozo.videobox.dialog.passcode;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.Nullable;

import com.belrozo.videobox.meeting.security.MeetingSecurityUtil;
import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.ptapp.PTUserProfile;

import java.util.LinkedHashMap;
import java.util.Map;

import us.zoom.videomeetings.R;

/**
 * A popup under the passcode input that lists the account's passcode rules and marks each one
 * that the typed passcode meets.
 */
public class PasscodeDialogHelper {
    private final Context context;
    @Nullable
    private PopupWindow popup;
    /**
     * Keyed by RULE_ bit and kept in insertion order, so rows are updated in display order. The
     * map stays empty until the first successful show, so updatePasscode before that does nothing.
     */
    private final Map<Long, CheckedTextView> ruleViews = new LinkedHashMap<>();

    public PasscodeDialogHelper(Context context) {
        this.context = context;
    }

    /**
     * @return true when the popup shows; false without a signed-in account, which has no rules
     */
    public boolean show(View anchor) {
        PTUserProfile profile = PTApp.getInstance().getCurrentUserProfile();
        // With no profile, no popup is built and nothing is shown.
        if (profile == null) {
            return false;
        }
        // Built only once; later calls reuse it and its rows.
        if (popup == null) {
            LinearLayout rules = new LinearLayout(context);
            rules.setOrientation(LinearLayout.VERTICAL);
            rules.setBackgroundColor(Color.WHITE);
            // The minimum length rule is always listed, with the profile's passcodeMinLength
            // filled into its text.
            addRule(rules, MeetingSecurityUtil.RULE_MIN_LENGTH,
                    context.getString(R.string.zm_passcode_rule_min_length, profile.passcodeMinLength));
            if (profile.passcodeNeedsLetter) {
                addRule(rules, MeetingSecurityUtil.RULE_LETTER, context.getString(R.string.zm_passcode_rule_letter));
            }
            if (profile.passcodeNeedsDigit) {
                addRule(rules, MeetingSecurityUtil.RULE_DIGIT, context.getString(R.string.zm_passcode_rule_digit));
            }
            if (profile.passcodeNeedsSpecial) {
                addRule(rules, MeetingSecurityUtil.RULE_SPECIAL, context.getString(R.string.zm_passcode_rule_special));
            }
            popup = new PopupWindow(rules, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // This guard stops showAsDropDown from being called again while the popup is already up.
        if (!popup.isShowing()) {
            popup.showAsDropDown(anchor);
        }
        return true;
    }

    private void addRule(LinearLayout rules, long rule, String text) {
        CheckedTextView view = new CheckedTextView(context);
        view.setText(text);
        view.setTextColor(Color.BLACK);
        rules.addView(view);
        ruleViews.put(rule, view);
    }

    /**
     * Example: minimum length 6 with a letter required. "1234" gives RULE_MIN_LENGTH | RULE_LETTER
     * = 3, so both rows are unticked, while "12345a" gives 0 and ticks both. Without a profile the
     * result is 0 and every row is ticked.
     */
    public void updatePasscode(String passcode) {
        long broken = MeetingSecurityUtil.checkPasscodeRule(passcode);
        for (Map.Entry<Long, CheckedTextView> rule : ruleViews.entrySet()) {
            // A rule is met when its bit is not set among the broken rules.
            boolean met = (broken & rule.getKey()) == 0;
            rule.getValue().setChecked(met);
            rule.getValue().setCheckMarkDrawable(met ? android.R.drawable.checkbox_on_background
                    : android.R.drawable.checkbox_off_background);
        }
    }

    /**
     * false before the first show.
     */
    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    /**
     * Does nothing before the popup is built. The popup is kept, so a later show reuses it.
     */
    public void dismiss() {
        if (popup != null) {
            popup.dismiss();
        }
    }
}
