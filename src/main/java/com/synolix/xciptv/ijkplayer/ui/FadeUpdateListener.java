package com.synolix.xciptv.ijkplayer.ui;

import android.animation.ValueAnimator;

class FadeUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final ControlLayout cl;

    FadeUpdateListener(ControlLayout controlLayout) {
        this.cl = controlLayout;
    }

    // 0 shows the bars, 1 has slid them out by offsetPx: the top one up, the bottom one down.
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        cl.animationProgress = (float) animation.getAnimatedValue();
        int offset = (int) (cl.offsetPx * cl.animationProgress);
        cl.topLayout.scrollTo(0, offset);
        cl.bottomLayout.scrollTo(0, -offset);
    }
}
