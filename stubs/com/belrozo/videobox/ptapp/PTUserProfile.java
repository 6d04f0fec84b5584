// Stand-in for the native account profile (a sign-in service is not rebuilt here): the account's
// settings are plain fields that the example and tests set.
package com.belrozo.videobox.ptapp;

import androidx.annotation.Nullable;

import com.belrozo.videobox.view.ScheduledMeetingItem;

import java.security.SecureRandom;

public class PTUserProfile {
    private static final String LETTERS = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ";
    private static final String DIGITS = "0123456789";
    private static final String SPECIALS = "!@#$%^&*";
    private final SecureRandom random = new SecureRandom();

    public boolean newSecurityLogic;
    public boolean waitingRoomLocked, waitingRoomAllowed, waitingRoomOnByDefault;
    public boolean usePmiByDefault, pmiPasscodeEnabled;
    /** The account's personal meeting. */
    @Nullable
    public ScheduledMeetingItem pmiMeetingItem;
    // Each setting once for meetings with the personal meeting ID (PMI), once for the others.
    public boolean passcodeLockedForPmi, passcodeLockedForSchedule;
    public boolean waitingRoomRequiredForPmi, waitingRoomRequiredForSchedule;
    public boolean passcodeHiddenForPmi, passcodeHiddenForSchedule;
    public boolean passcodeOnByDefaultForPmi, passcodeOnByDefaultForSchedule;
    /** Whether meetings that let attendees join before the host need a passcode. */
    public boolean passcodeRequiredForJbh;
    // The passcode rules.
    public int passcodeMinLength = 6;
    public boolean passcodeNeedsLetter, passcodeNeedsDigit, passcodeNeedsSpecial;
    public boolean sdkNeedWaterMark;

    /** A random passcode that meets the account's passcode rules. */
    public String getRandomPassword() {
        StringBuilder passcode = new StringBuilder();
        if (passcodeNeedsLetter) {
            passcode.append(pick(LETTERS));
        }
        if (passcodeNeedsSpecial) {
            passcode.append(pick(SPECIALS));
        }
        do {
            passcode.append(pick(DIGITS));
        } while (passcode.length() < passcodeMinLength);
        return passcode.toString();
    }

    private char pick(String chars) {
        return chars.charAt(random.nextInt(chars.length()));
    }
}
