package com.synolix.xciptv;

import android.view.ViewTreeObserver;

class PlayButtonLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final PlayStreamActivity activity;

    PlayButtonLayoutListener(PlayStreamActivity activity) {
        this.activity = activity;
    }

    // Once the controls are laid out, the play button takes the focus.
    @Override
    public void onGlobalLayout() {
        activity.playButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        activity.playButton.requestFocus();
    }
}
