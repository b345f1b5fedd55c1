/*
 * Dismisses the message dialog, then starts a new MessageConfigTask instance on each click.
 */
package com.synolix.xciptv;

import android.app.AlertDialog;
import android.view.View;

class MessageOkClickListener implements View.OnClickListener {

    final PlayStreamActivity activity;
    final AlertDialog dialog;

    MessageOkClickListener(PlayStreamActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.new MessageConfigTask().execute();
    }
}
