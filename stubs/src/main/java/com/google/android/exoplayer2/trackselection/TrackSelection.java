/*
 * Stand-in for ExoPlayer 2.9's TrackSelection (that version is not served; it decodes and renders video).
 * Called members only.
 */
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
