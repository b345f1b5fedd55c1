/*
 * Shows the progress bar when buffering starts and hides it when buffering ends; other info codes
 * leave the bar alone.
 */
package com.synolix.xciptv;

import android.media.MediaPlayer;
import android.view.View;

class IjkInfoListener implements MediaPlayer.OnInfoListener {

    final PlayStreamActivity activity;

    IjkInfoListener(PlayStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            activity.progressBar.setVisibility(View.VISIBLE);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            activity.progressBar.setVisibility(View.INVISIBLE);
        }
        // Returning false reports the info as unhandled to the media player.
        return false;
    }
}
