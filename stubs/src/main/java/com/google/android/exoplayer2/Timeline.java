/*
 * Stand-in for ExoPlayer 2.9's Timeline (that version is not served; it decodes and renders video).
 * Called members only.
 */
package com.google.android.exoplayer2;

public abstract class Timeline {

    public static final class Window {
    }
}
