/*
 * Closes the given dialog on click and does nothing else with the activity it holds.
 */
package com.synolix.xciptv;

import android.app.AlertDialog;
import android.view.View;

class DialogOkClickListener implements View.OnClickListener {

    final PlayStreamActivity activity;
    final AlertDialog dialog;

    DialogOkClickListener(PlayStreamActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
