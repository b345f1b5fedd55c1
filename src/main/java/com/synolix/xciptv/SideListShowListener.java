/*
 * When the show animation ends, the channel list takes focus and selects the row at
 * channelPosition, which is the playing channel.
 */
package com.synolix.xciptv;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class SideListShowListener extends AnimatorListenerAdapter {

    final PlayStreamActivity activity;

    SideListShowListener(PlayStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.channelList.requestFocus();
        activity.channelList.setSelection(activity.channelPosition);
    }
}
