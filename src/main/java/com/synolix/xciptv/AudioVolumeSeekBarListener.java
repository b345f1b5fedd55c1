/*
 * Applies the volume bar's position to whichever player Config.PLAYER_TYPE selects, and acts only
 * on drags made by the user.
 */
package com.synolix.xciptv;

import android.media.AudioManager;
import android.widget.SeekBar;

import com.synolix.xciptv.util.Config;

class AudioVolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final PlayStreamActivity activity;

    AudioVolumeSeekBarListener(PlayStreamActivity activity) {
        this.activity = activity;
    }

    // The bar is a percentage: EXO's volume, kept as last_volume, or IJK's music stream.
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Calls to setProgress also reach here; skipping them stops a restored bar from rewriting
        // the volume.
        if (!fromUser) {
            return;
        }
        if (Config.PLAYER_TYPE.equals("IJK")) {
            int max = activity.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Integer maths scales the percentage to the stream's steps: 50 on a 15-step maximum
            // gives 750 / 100 = 7.
            activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress * max / 100, 0);
        } else if (activity.exoPlayer != null) {
            activity.volume = progress / 100f;
            activity.exoPlayer.setVolume(activity.volume);
            activity.prefsEditor.putString("last_volume", String.valueOf(progress));
            // commit writes at once; with no ExoPlayer yet, nothing is changed or saved.
            activity.prefsEditor.commit();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
