/*
 * When the user drags the video bar, seeks the configured player, updates the elapsed-time label
 * and calls hideControlsDelayed.
 */
package com.synolix.xciptv;

import android.widget.SeekBar;

import com.synolix.xciptv.ijkplayer.utils.PlayerUtils;
import com.synolix.xciptv.util.Config;

class VideoSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final PlayStreamActivity activity;

    VideoSeekBarListener(PlayStreamActivity activity) {
        this.activity = activity;
    }

    // The bar counts whole seconds.
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // SeekBarUpdateRunnable sets the progress every second; this guard stops those updates
        // from seeking.
        if (!fromUser) {
            return;
        }
        if (Config.PLAYER_TYPE.equals("IJK")) {
            // Progress is in seconds and the players take milliseconds, so 90 becomes 90,000 ms.
            activity.ijkPlayer.seekTo(progress * 1000);
        } else {
            activity.exoPlayer.seekTo(progress * 1000L);
        }
        activity.startTimeText.setText(PlayerUtils.formatTime(progress * 1000));
        activity.hideControlsDelayed();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
