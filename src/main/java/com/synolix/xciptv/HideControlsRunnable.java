/*
 * Hides the media controls and clears controlsVisible, so the flag keeps matching the screen.
 */
package com.synolix.xciptv;

import android.view.View;

class HideControlsRunnable implements Runnable {

    final PlayStreamActivity activity;

    HideControlsRunnable(PlayStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.mediaControlLayout.setVisibility(View.GONE);
        activity.controlsVisible = false;
    }
}
