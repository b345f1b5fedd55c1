/*
 * On the sleep dialog's cancel button, stores the current time as lastPlayTime, formatted as text
 * with timeFormat, and closes the dialog.
 */
package com.synolix.xciptv;

import android.content.DialogInterface;

import java.util.Date;

class SleepCancelListener implements DialogInterface.OnClickListener {

    final PlayStreamActivity activity;

    SleepCancelListener(PlayStreamActivity activity) {
        this.activity = activity;
    }

    // Keeps watching: the three hours count again from now.
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.lastPlayTime = activity.timeFormat.format(new Date());
        dialog.dismiss();
    }
}
