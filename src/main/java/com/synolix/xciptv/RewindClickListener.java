/*
 * Each click moves playback 10,000 ms back through the activity's seekBackward.
 */
package com.synolix.xciptv;

import android.view.View;

class RewindClickListener implements View.OnClickListener {

    final PlayStreamActivity activity;

    RewindClickListener(PlayStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.seekBackward(10_000);
    }
}
