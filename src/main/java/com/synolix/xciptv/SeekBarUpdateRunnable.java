/*
 * Refreshes the video seek bar and the time labels from the configured player once a second by
 * reposting itself on seekHandler.
 */
package com.synolix.xciptv;

import com.synolix.xciptv.ijkplayer.utils.PlayerUtils;
import com.synolix.xciptv.util.Config;

class SeekBarUpdateRunnable implements Runnable {

    final PlayStreamActivity activity;

    SeekBarUpdateRunnable(PlayStreamActivity activity) {
        this.activity = activity;
    }

    // The seek bar counts whole seconds.
    @Override
    public void run() {
        long position;
        long duration;
        if (Config.PLAYER_TYPE.equals("IJK")) {
            position = activity.ijkPlayer.getCurrentPosition();
            duration = activity.ijkPlayer.getDuration();
        } else if (activity.exoPlayer != null) {
            position = activity.exoPlayer.getCurrentPosition();
            duration = activity.exoPlayer.getDuration();
        } else {
            // With no ExoPlayer it returns before reposting, which ends the loop.
            return;
        }
        // Players report milliseconds and the bar counts seconds; for example, 5,400,000 ms gives
        // a maximum of 5400.
        activity.videoSeekBar.setMax((int) (duration / 1000));
        activity.videoSeekBar.setProgress((int) (position / 1000));
        activity.startTimeText.setText(PlayerUtils.formatTime((int) position));
        activity.endTimeText.setText(PlayerUtils.formatTime((int) duration));
        activity.seekHandler.postDelayed(this, 1000);
    }
}
