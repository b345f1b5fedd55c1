package com.synolix.xciptv;

import android.view.View;

class LayerHideRunnable implements Runnable {

    final PlayStreamActivity activity;

    LayerHideRunnable(PlayStreamActivity activity) {
        this.activity = activity;
    }

    // Hides the volume bars that the D-pad keys show.
    @Override
    public void run() {
        activity.seekbarHolder.setVisibility(View.GONE);
        activity.seekbarHolderVideo.setVisibility(View.GONE);
    }
}
