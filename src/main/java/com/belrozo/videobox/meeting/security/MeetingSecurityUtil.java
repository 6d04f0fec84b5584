/*
 * The queries without a profile parameter read PTApp's current profile again on each call, so
 * their results follow whichever profile is set at that moment. A passcode counts as forced when
 * the account locks it for the chosen meeting kind, or when join before host is on and the account
 * requires a passcode for it. isPasscodeOnByDefault adds that same join-before-host case to the
 * account's default. checkPasscodeRule sorts each character into letter, digit or other, and
 * reports the broken rules as bits.
 */
package com.belrozo.videobox.meeting.security;

import androidx.annotation.Nullable;

import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.ptapp.PTUserProfile;
import com.belrozo.videobox.view.ScheduledMeetingItem;

/**
 * The signed-in account's meeting security settings. Without a signed-in account every setting
 * is off and no passcode rule applies. Where a setting depends on usePmi, the account's setting
 * for meetings with the personal meeting ID (PMI) is taken when usePmi is true, the one for
 * scheduled meetings otherwise.
 */
public final class MeetingSecurityUtil {
    /**
     * Bits of checkPasscodeRule's result, one for each passcode rule that is broken.
     */
    public static final long RULE_MIN_LENGTH = 1;
    /**
     * Each value is a distinct power of two, so any set of broken rules ORs into one long and can
     * be tested with AND.
     */
    public static final long RULE_LETTER = 2;
    public static final long RULE_DIGIT = 4;
    public static final long RULE_SPECIAL = 8;

    private MeetingSecurityUtil() {
    }

    @Nullable
    private static PTUserProfile getProfile() {
        return PTApp.getInstance().getCurrentUserProfile();
    }

    public static boolean isNewSecurityLogic() {
        PTUserProfile profile = getProfile();
        return profile != null && profile.newSecurityLogic;
    }

    public static boolean isWaitingRoomLocked() {
        PTUserProfile profile = getProfile();
        return profile != null && profile.waitingRoomLocked;
    }

    public static boolean isWaitingRoomAllowed() {
        PTUserProfile profile = getProfile();
        return profile != null && profile.waitingRoomAllowed;
    }

    /**
     * Takes the profile as an argument rather than reading the current one, so the caller chooses
     * which profile is judged.
     */
    public static boolean isWaitingRoomEnabledByDefault(@Nullable PTUserProfile profile) {
        return profile != null && profile.waitingRoomOnByDefault;
    }

    public static boolean isUsePmiByDefault(@Nullable PTUserProfile profile) {
        return profile != null && profile.usePmiByDefault;
    }

    public static boolean isPasscodeLocked(boolean usePmi) {
        PTUserProfile profile = getProfile();
        return profile != null && (usePmi ? profile.passcodeLockedForPmi : profile.passcodeLockedForSchedule);
    }

    public static boolean isWaitingRoomRequired(boolean usePmi) {
        PTUserProfile profile = getProfile();
        return profile != null && (usePmi ? profile.waitingRoomRequiredForPmi : profile.waitingRoomRequiredForSchedule);
    }

    public static boolean isPasscodeOptionHidden(boolean usePmi) {
        PTUserProfile profile = getProfile();
        return profile != null && (usePmi ? profile.passcodeHiddenForPmi : profile.passcodeHiddenForSchedule);
    }

    private static boolean isPasscodeRequiredForJbh(boolean isJoinBeforeHost) {
        PTUserProfile profile = getProfile();
        // isJoinBeforeHost is tested first, so without join before host the profile is not read at
        // all.
        return isJoinBeforeHost && profile != null && profile.passcodeRequiredForJbh;
    }

    /**
     * Example: usePmi false, passcodeLockedForSchedule false, join before host true and
     * passcodeRequiredForJbh true gives true through the second check.
     */
    public static boolean isPasscodeForcedForEdit(boolean usePmi, boolean isJoinBeforeHost) {
        return isPasscodeLocked(usePmi) || isPasscodeRequiredForJbh(isJoinBeforeHost);
    }

    /**
     * Gives the same result as isPasscodeForcedForEdit, but with the two booleans in the other
     * order; callers must mind the order.
     */
    public static boolean isPasscodeForcedForSchedule(boolean isJoinBeforeHost, boolean usePmi) {
        return isPasscodeForcedForEdit(usePmi, isJoinBeforeHost);
    }

    public static boolean isPasscodeOnByDefault(boolean isJoinBeforeHost, boolean usePmi) {
        PTUserProfile profile = getProfile();
        // && binds before ||, so the result is the account default for the meeting kind, or true
        // when join before host needs a passcode. With no profile both parts are false.
        return profile != null && (usePmi ? profile.passcodeOnByDefaultForPmi : profile.passcodeOnByDefaultForSchedule)
                || isPasscodeRequiredForJbh(isJoinBeforeHost);
    }

    public static boolean isPmiPasscodeEnabled(boolean usePmi) {
        PTUserProfile profile = getProfile();
        // Always false for a scheduled meeting, whatever the account says.
        return usePmi && profile != null && profile.pmiPasscodeEnabled;
    }

    /**
     * The item's own state when it supports the waiting room, else the account's default.
     */
    public static boolean isWaitingRoomEnabled(@Nullable PTUserProfile profile, ScheduledMeetingItem item) {
        // The item is read before anything else and must not be null. The profile may be null,
        // which makes the fallback false.
        if (item.isSupportWaitingRoom()) {
            return item.isEnableWaitingRoom();
        }
        return isWaitingRoomEnabledByDefault(profile);
    }

    @Nullable
    public static ScheduledMeetingItem getPmiMeetingItem() {
        PTUserProfile profile = getProfile();
        return profile == null ? null : profile.pmiMeetingItem;
    }

    /**
     * @return 0 when the passcode meets the account's rules, else a RULE_ bit for each rule it
     * breaks
     */
    public static long checkPasscodeRule(String passcode) {
        PTUserProfile profile = getProfile();
        if (profile == null) {
            return 0;
        }
        boolean hasLetter = false, hasDigit = false, hasSpecial = false;
        // passcode must not be null. An empty passcode sets no kind, and breaks the length rule
        // whenever passcodeMinLength is above 0.
        for (char c : passcode.toCharArray()) {
            // Each character counts as exactly one kind, tested in order: letter, then digit, and
            // anything else, such as a space or '#', counts as special.
            if (Character.isLetter(c)) {
                hasLetter = true;
            } else if (Character.isDigit(c)) {
                hasDigit = true;
            } else {
                hasSpecial = true;
            }
        }
        long broken = 0;
        // Example: minimum 8, letter and digit required, passcode "abc". The length 3 < 8 sets 1,
        // a letter is present, and no digit sets 4, so the result is 5.
        if (passcode.length() < profile.passcodeMinLength) {
            broken |= RULE_MIN_LENGTH;
        }
        if (profile.passcodeNeedsLetter && !hasLetter) {
            broken |= RULE_LETTER;
        }
        if (profile.passcodeNeedsDigit && !hasDigit) {
            broken |= RULE_DIGIT;
        }
        if (profile.passcodeNeedsSpecial && !hasSpecial) {
            broken |= RULE_SPECIAL;
        }
        return broken;
    }
}
