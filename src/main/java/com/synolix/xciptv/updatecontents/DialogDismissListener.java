/*
 * Click listener that dismisses the AlertDialog it was built with, whichever view it is attached
 * to, and does nothing else.
 */
package com.synolix.xciptv.updatecontents;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

class DialogDismissListener implements View.OnClickListener {

    final Activity activity;
    final AlertDialog dialog;

    DialogDismissListener(Activity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
