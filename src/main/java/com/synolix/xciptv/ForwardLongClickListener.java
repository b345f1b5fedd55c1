/*
 * Runs a repeating seek loop on a Handler created on the UI thread after a long press; label and
 * step are the hooks the rewind subclass overrides.
 */
package com.synolix.xciptv;

import android.os.Handler;
import android.view.View;

class ForwardLongClickListener implements View.OnLongClickListener, Runnable {

    final PlayStreamActivity activity;

    ForwardLongClickListener(PlayStreamActivity activity) {
        this.activity = activity;
    }

    // Fast-forward mode: 20 s on every second until hideFastForward ends it.
    @Override
    public boolean onLongClick(View v) {
        activity.hideFastForward();
        activity.fastForwardState = "yes";
        activity.fastForwardText.setText(label());
        activity.fastForwardText.setVisibility(View.VISIBLE);
        activity.fastForwardHandler = new Handler();
        activity.fastForwardRunnable = this;
        // post runs the first step at once; run then reposts itself every 1000 ms while
        // fastForwardState stays "yes".
        activity.fastForwardHandler.post(this);
        // Returning true consumes the long press, so the short-click 10 s jump does not fire as
        // well.
        return true;
    }

    @Override
    public void run() {
        if (activity.fastForwardState.equals("yes")) {
            step();
            activity.fastForwardHandler.postDelayed(this, 1000);
        }
    }

    String label() {
        return ">> x2";
    }

    void step() {
        activity.seekForward(20_000);
    }
}
