/*
 * Stand-in for ExoPlayer 2.9's TrackGroupArray (that version is not served; it decodes and renders video).
 * Called members only: the number of track groups.
 */
package com.google.android.exoplayer2.source;

public class TrackGroupArray {

    public final int length;

    public TrackGroupArray(int length) {
        this.length = length;
    }
}
