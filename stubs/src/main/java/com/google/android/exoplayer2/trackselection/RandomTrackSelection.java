/*
 * Stand-in for ExoPlayer 2.9's RandomTrackSelection (that version is not served; it decodes and renders video).
 * Called members only.
 */
package com.google.android.exoplayer2.trackselection;

public class RandomTrackSelection {

    public static class Factory implements TrackSelection.Factory {
    }
}
