/*
 * Each click passes the current resizeMode to the activity's cycleVideoResize.
 */
package com.synolix.xciptv;

import android.view.View;

class ZoomClickListener implements View.OnClickListener {

    final PlayStreamActivity activity;

    ZoomClickListener(PlayStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.cycleVideoResize(activity.resizeMode);
    }
}
