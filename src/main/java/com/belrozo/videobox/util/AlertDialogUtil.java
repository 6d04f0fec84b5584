/*
 * Builds and shows one-button ZMAlertDialogs from resource ids on the given activity, with no
 * click listener on the button. showAlert adds a title; showMessage has only a message.
 */
package com.belrozo.videobox.util;

import android.app.Activity;

import us.zoom.androidlib.widget.ZMAlertDialog;

public final class AlertDialogUtil {

    private AlertDialogUtil() {
    }

    public static void showAlert(Activity activity, int titleId, int messageId, int buttonId) {
        new ZMAlertDialog.Builder(activity).setTitle(titleId).setMessage(messageId)
                .setPositiveButton(buttonId, null).create().show();
    }

    public static void showMessage(Activity activity, int messageId, int buttonId) {
        new ZMAlertDialog.Builder(activity).setMessage(messageId)
                .setPositiveButton(buttonId, null).create().show();
    }
}
