package com.synolix.xciptv;

import android.os.Handler;
import android.view.View;

class RewindLongClickListener implements View.OnLongClickListener, Runnable {

    final PlayStreamActivity activity;

    RewindLongClickListener(PlayStreamActivity activity) {
        this.activity = activity;
    }

    // Fast-rewind mode: 20 s back on every second until hideFastForward ends it.
    @Override
    public boolean onLongClick(View v) {
        activity.hideFastForward();
        activity.fastForwardState = "yes";
        activity.fastForwardText.setText("<< x2");
        activity.fastForwardText.setVisibility(View.VISIBLE);
        activity.fastForwardHandler = new Handler();
        activity.fastForwardRunnable = this;
        activity.fastForwardHandler.post(this);
        return true;
    }

    @Override
    public void run() {
        if (activity.fastForwardState.equals("yes")) {
            activity.seekBackward(20_000);
            activity.fastForwardHandler.postDelayed(this, 1000);
        }
    }
}
