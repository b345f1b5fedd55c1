/*
 * Dismisses the resume dialog and seeks the configured player to position(), a hook that
 * FromStartClickListener overrides to return 0.
 */
package com.synolix.xciptv;

import android.app.AlertDialog;
import android.view.View;

import com.synolix.xciptv.util.Config;

class ResumeClickListener implements View.OnClickListener {

    final PlayStreamActivity activity;
    final AlertDialog dialog;

    ResumeClickListener(PlayStreamActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    // Plays on from the saved position.
    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (Config.PLAYER_TYPE.equals("IJK")) {
            // The IJK path only seeks, while the ExoPlayer path seeks and then calls
            // startPlayback.
            activity.ijkPlayer.seekTo(position());
        } else {
            activity.exoPlayer.seekTo((long) position());
            activity.startPlayback();
        }
    }

    int position() {
        return activity.resumeSeconds;
    }
}
