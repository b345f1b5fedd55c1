/*
 * Toggles play and pause for the configured player and swaps the button image; a click during
 * fast-forward only ends that mode.
 */
package com.synolix.xciptv;

import android.view.View;

import com.play.infinity.R;
import com.synolix.xciptv.util.Config;

class PlayClickListener implements View.OnClickListener {

    final PlayStreamActivity activity;

    PlayClickListener(PlayStreamActivity activity) {
        this.activity = activity;
    }

    // Ends fast-forward first; otherwise pauses or plays.
    @Override
    public void onClick(View v) {
        // Runs before the fast-forward check, so every click reaches it, including the one that
        // ends fast-forward.
        activity.hideControlsDelayed();
        if (activity.fastForwardState.equals("yes")) {
            activity.hideFastForward();
            return;
        }
        // For ExoPlayer the test is playWhenReady, so a stream that is still buffering counts as
        // playing and a click pauses it.
        boolean playing = Config.PLAYER_TYPE.equals("IJK") ? activity.ijkPlayer.isPlaying() : activity.exoPlayer.getPlayWhenReady();
        if (playing) {
            if (Config.PLAYER_TYPE.equals("IJK")) {
                activity.ijkPlayer.pause();
            } else {
                activity.pausePlayback();
            }
            // The image shows the action the next click will take.
            activity.playButton.setBackgroundResource(R.drawable.btn_player_play);
        } else {
            if (Config.PLAYER_TYPE.equals("IJK")) {
                activity.ijkPlayer.start();
            } else {
                activity.startPlayback();
            }
            activity.playButton.setBackgroundResource(R.drawable.btn_player_pause);
        }
    }
}
