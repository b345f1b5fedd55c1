/*
 * Finishes the given activity when the attached view is clicked; nothing else is saved or
 * cancelled.
 */
package com.synolix.xciptv.updatecontents;

import android.app.Activity;
import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final Activity activity;

    CancelClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
