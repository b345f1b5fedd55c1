/*
 * Routes clicks from the player's control views to the ControlLayout's player control: play/pause
 * toggles playback and swaps the button icon to match, while the fullscreen and back buttons both
 * call toggleFullScreen. Fields are read from the layout at click time, so a player attached later
 * is picked up, and with no player attached every click is ignored.
 */
package com.synolix.xciptv.ijkplayer.ui;

import android.view.View;

import com.play.infinity.R;

class ControlClickListener implements View.OnClickListener {

    final ControlLayout cl;

    ControlClickListener(ControlLayout controlLayout) {
        this.cl = controlLayout;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Play/pause button
        if (id == R.id.iv_player_play_pause) {
            if (cl.playerControl == null) return;
            // Decides from the player's live state rather than the icon, so the button and
            // playback cannot drift apart.
            if (cl.playerControl.isPlaying()) {
                cl.playerControl.pause();
                // Once paused, the button shows the play icon, i.e. the action the next tap will
                // perform.
                cl.playPauseButton.setImageDrawable(cl.getResources().getDrawable(R.drawable.lib_player_ic_play));
            } else {
                cl.playerControl.start();
                cl.playPauseButton.setImageDrawable(cl.getResources().getDrawable(R.drawable.lib_player_ic_pause));
            }
        }
        // Full screen button
        else if (id == R.id.iv_player_fullscreen) {
            if (cl.playerControl != null) {
                cl.playerControl.toggleFullScreen();
            }
        }
        // The return button
        else if (id == R.id.iv_player_back) {
            if (cl.playerControl != null) {
                // Back behaves exactly like the fullscreen button: it toggles fullscreen.
                cl.playerControl.toggleFullScreen();
            }
        }
    }
}
