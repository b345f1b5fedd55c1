/*
 * Flips the disabled flag of one ExoPlayer renderer in the track selector; the audio and video
 * track listeners reuse this class.
 */
package com.synolix.xciptv;

import android.view.View;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

class SubtitleClickListener implements View.OnClickListener {

    final PlayStreamActivity activity;

    SubtitleClickListener(PlayStreamActivity activity) {
        this.activity = activity;
    }

    // Turns the renderer whose index tagTrackButtons put in the button's tag off, or on again.
    @Override
    public void onClick(View v) {
        // The tag stays null until tagTrackButtons runs on a ready state, so an earlier click is
        // ignored.
        if (activity.trackSelector == null || v.getTag() == null) {
            return;
        }
        int renderer = (Integer) v.getTag();
        DefaultTrackSelector.Parameters parameters = activity.trackSelector.getParameters();
        // For example, tag 1 with its renderer enabled builds parameters that disable renderer 1,
        // and the next click enables it again.
        activity.trackSelector.setParameters(parameters.buildUpon().setRendererDisabled(renderer, !parameters.getRendererDisabled(renderer)).build());
    }
}
