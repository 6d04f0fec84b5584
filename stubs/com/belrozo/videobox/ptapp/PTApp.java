// Stand-in for the native account service (a sign-in service is not rebuilt here): it holds the
// signed-in account that the example or a test hands in.
package com.belrozo.videobox.ptapp;

import androidx.annotation.Nullable;

public class PTApp {
    private static final PTApp instance = new PTApp();
    @Nullable
    private PTUserProfile currentUserProfile;

    public static PTApp getInstance() {
        return instance;
    }

    /** The signed-in account; null until one is signed in. */
    @Nullable
    public PTUserProfile getCurrentUserProfile() {
        return currentUserProfile;
    }

    /** Signs the account in, or signs out with null. */
    public void setCurrentUserProfile(@Nullable PTUserProfile profile) {
        currentUserProfile = profile;
    }

    public boolean isSdkNeedWaterMark() {
        return currentUserProfile != null && currentUserProfile.sdkNeedWaterMark;
    }
}
