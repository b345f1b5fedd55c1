/*
 * On click, restarts playback through the attached PlayerControl. It does nothing while
 * ControlLayout has no player set.
 */
package com.synolix.xciptv.ijkplayer.ui;

import android.view.View;

class ContinueClickListener implements View.OnClickListener {

    final ControlLayout cl;

    ContinueClickListener(ControlLayout controlLayout) {
        this.cl = controlLayout;
    }

    @Override
    public void onClick(View v) {
        if (cl.playerControl != null) {
            cl.playerControl.start();
        }
    }
}
