/*
 * Links the seek bar to the player. While the user drags, the time label follows the thumb, and on
 * release the player seeks to the matching position and the dragging flag is cleared.
 */
package com.synolix.xciptv.ijkplayer.ui;

import android.widget.SeekBar;

import com.synolix.xciptv.ijkplayer.utils.PlayerUtils;

class SeekChangeListener implements SeekBar.OnSeekBarChangeListener {

    final ControlLayout cl;

    SeekChangeListener(ControlLayout controlLayout) {
        this.cl = controlLayout;
    }

    private int position(SeekBar seekBar) {
        // Example: with a duration of 3,600,000 ms, progress 250 of 1000 gives 900,000 ms. The
        // product 3,600,000 × 1000 exceeds the int range, which is why the long cast is there.
        return (int) ((long) cl.duration * seekBar.getProgress() / seekBar.getMax());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            cl.currentTimeView.setText(PlayerUtils.formatTime(position(seekBar)));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Auto-hide is cancelled for the whole drag and scheduled again on release, so the bar
        // stays up while the user drags.
        cl.cancelAutoHide();
        if (cl.playerControl != null) {
            cl.playerControl.setDragging(true);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (cl.playerControl != null) {
            cl.playerControl.seekTo(position(seekBar));
            cl.playerControl.setDragging(false);
        }
        cl.scheduleAutoHide();
    }
}
