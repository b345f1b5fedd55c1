/*
 * Each click jumps 10,000 ms ahead through the activity's seekForward.
 */
package com.synolix.xciptv;

import android.view.View;

class ForwardClickListener implements View.OnClickListener {

    final PlayStreamActivity activity;

    ForwardClickListener(PlayStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.seekForward(10_000);
    }
}
