/*
 * Stand-in for ExoPlayer 2.9's AspectRatioFrameLayout (that version is not served; it decodes and renders video).
 * Called members only: the resize modes that PlayerView takes.
 */
package com.google.android.exoplayer2.ui;

public class AspectRatioFrameLayout {

    public static final int RESIZE_MODE_FIT = 0;
    public static final int RESIZE_MODE_FIXED_WIDTH = 1;
    public static final int RESIZE_MODE_FIXED_HEIGHT = 2;
    public static final int RESIZE_MODE_FILL = 3;
    public static final int RESIZE_MODE_ZOOM = 4;
}
