/*
 * Stand-in for the shortened-name video player library's player view (not served; it renders video).
 * Called members only; it keeps the player, resize mode and controller setting that it is given.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import b.d.a.a.N;

public class j extends FrameLayout {

    N player;
    int resizeMode;
    boolean useController = true;

    public j(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(N player) {
        this.player = player;
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
    }
}
