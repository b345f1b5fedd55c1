/*
 * State 0 shows the progress bar and any other state hides it; state 4 also opens a single-button
 * dialog with the play-failed retry text.
 */
package com.synolix.xciptv;

import android.view.View;

import com.play.infinity.R;
import com.synolix.xciptv.ijkplayer.xciptvPlayer;

class IjkStateListener implements xciptvPlayer.OnStateListener {

    final PlayStreamActivity activity;

    IjkStateListener(PlayStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateChanged(int state) {
        activity.progressBar.setVisibility(state == 0 ? View.VISIBLE : View.INVISIBLE);
        if (state == 4) {
            activity.showSingleButtonDialog(activity.getString(R.string.xc_lib_player_play_failed_retry));
        }
    }
}
