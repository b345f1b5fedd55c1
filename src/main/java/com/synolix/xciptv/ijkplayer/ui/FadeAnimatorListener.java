/*
 * Shows both control bars when a fade starts. At the end it hides them only if the fade reached 1.
 * In fullscreen, only the bottom bar's visibility is changed and the top bar keeps its own.
 */
package com.synolix.xciptv.ijkplayer.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class FadeAnimatorListener extends AnimatorListenerAdapter {

    final ControlLayout cl;

    FadeAnimatorListener(ControlLayout controlLayout) {
        this.cl = controlLayout;
    }

    private void showBars(int visibility) {
        cl.bottomLayout.setVisibility(visibility);
        if (!cl.fullscreen) {
            cl.topLayout.setVisibility(visibility);
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        showBars(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // animationProgress is written by FadeUpdateListener. Any final value other than exactly
        // 1, such as a fade reversed to 0, leaves the bars visible.
        showBars(cl.animationProgress == 1 ? View.INVISIBLE : View.VISIBLE);
    }
}
