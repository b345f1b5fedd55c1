/*
 * On click, calls start on the attached player, which in xciptvPlayer opens the stored URL again
 * after a failure. Nothing happens without a player.
 */
package com.synolix.xciptv.ijkplayer.ui;

import android.view.View;

class RetryClickListener implements View.OnClickListener {

    final ControlLayout cl;

    RetryClickListener(ControlLayout controlLayout) {
        this.cl = controlLayout;
    }

    @Override
    public void onClick(View v) {
        if (cl.playerControl != null) {
            cl.playerControl.start();
        }
    }
}
