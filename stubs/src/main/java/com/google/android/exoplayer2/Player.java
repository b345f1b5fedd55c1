/*
 * Stand-in for ExoPlayer 2.9's player interface (that version is not served; it decodes and renders video).
 * Called members only: the playback states and the event listener.
 */
package com.google.android.exoplayer2;

public interface Player {

    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    interface EventListener {

        // Called when play-when-ready or the playback state changes.
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
    }
}
