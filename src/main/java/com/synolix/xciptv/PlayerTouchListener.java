/*
 * Passes every touch on the player to the activity's gesture detector; its result decides whether
 * the event is consumed.
 */
package com.synolix.xciptv;

import android.view.MotionEvent;
import android.view.View;

class PlayerTouchListener implements View.OnTouchListener {

    final PlayStreamActivity activity;

    PlayerTouchListener(PlayStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return activity.gestureDetector.onTouchEvent(event);
    }
}
