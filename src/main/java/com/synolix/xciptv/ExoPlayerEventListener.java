/*
 * Mirrors ExoPlayer state changes into the activity: the progress bar's visibility, track-button
 * setup once the player is ready, and a playbackState string.
 */
package com.synolix.xciptv;

import android.view.View;

import com.google.android.exoplayer2.Player;

class ExoPlayerEventListener implements Player.EventListener {

    final PlayStreamActivity activity;

    ExoPlayerEventListener(PlayStreamActivity activity) {
        this.activity = activity;
    }

    // Buffering shows the progress bar; ready hides it and maps the track buttons to their renderers.
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == Player.STATE_BUFFERING) {
            activity.progressBar.setVisibility(View.VISIBLE);
        } else {
            activity.progressBar.setVisibility(View.INVISIBLE);
        }
        if (playbackState == Player.STATE_READY) {
            activity.tagTrackButtons();
            activity.loadTrackParams();
        }
        // Only STATE_READY with playWhenReady gives "playing", and ready while held gives
        // "paused"; idle, buffering and ended all give "stopped".
        activity.playbackState = playbackState == Player.STATE_READY && playWhenReady ? "playing" : playbackState == Player.STATE_READY ? "paused" : "stopped";
    }
}
