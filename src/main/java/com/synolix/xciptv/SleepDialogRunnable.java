/*
 * Dismisses the sleep dialog and finishes the player, but only if the dialog is still showing when
 * this runs.
 */
package com.synolix.xciptv;

import android.app.AlertDialog;

class SleepDialogRunnable implements Runnable {

    final PlayStreamActivity activity;
    final AlertDialog dialog;

    SleepDialogRunnable(PlayStreamActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    // Closes the player when nobody cancelled the sleep dialog.
    @Override
    public void run() {
        // A cancelled dialog is already dismissed, so this check leaves the player running.
        if (dialog.isShowing()) {
            dialog.dismiss();
            activity.finish();
        }
    }
}
