/*
 * On click, asks the attached player to start; xciptvPlayer.start first rewinds ended media to 0.
 * Nothing happens without a player.
 */
package com.synolix.xciptv.ijkplayer.ui;

import android.view.View;

class ReplayClickListener implements View.OnClickListener {

    final ControlLayout cl;

    ReplayClickListener(ControlLayout controlLayout) {
        this.cl = controlLayout;
    }

    @Override
    public void onClick(View v) {
        if (cl.playerControl != null) {
            cl.playerControl.start();
        }
    }
}
