package com.synolix.xciptv;

import android.view.View;

class ExoPlayerEventListener implements b.d.a.a.D {

    final PlayStreamActivity activity;

    ExoPlayerEventListener(PlayStreamActivity activity) {
        this.activity = activity;
    }

    // Buffering shows the progress bar; ready hides it and maps the track buttons to their renderers.
    @Override
    public void a(boolean playWhenReady, int playbackState) {
        if (playbackState == 2) {
            activity.progressBar.setVisibility(View.VISIBLE);
        } else {
            activity.progressBar.setVisibility(View.INVISIBLE);
        }
        if (playbackState == 3) {
            activity.tagTrackButtons();
            activity.loadTrackParams();
        }
        activity.playbackState = playbackState == 3 && playWhenReady ? "playing" : playbackState == 3 ? "paused" : "stopped";
    }
}
