package com.synolix.xciptv;

import android.app.AlertDialog;
import android.view.View;
import com.synolix.xciptv.util.Config;

class FromStartClickListener implements View.OnClickListener {

    final PlayStreamActivity activity;
    final AlertDialog dialog;

    FromStartClickListener(PlayStreamActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (Config.PLAYER_TYPE.equals("IJK")) {
            activity.ijkPlayer.seekTo(0);
        } else {
            activity.exoPlayer.a(0L);
            activity.startPlayback();
        }
    }
}
