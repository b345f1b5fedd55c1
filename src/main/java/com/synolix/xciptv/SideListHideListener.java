/*
 * When the side list's hide animation finishes, asks the activity to schedule the focus reset.
 */
package com.synolix.xciptv;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class SideListHideListener extends AnimatorListenerAdapter {

    final PlayStreamActivity activity;

    SideListHideListener(PlayStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.scheduleFocusReset();
    }
}
