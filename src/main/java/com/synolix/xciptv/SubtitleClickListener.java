package com.synolix.xciptv;

import android.view.View;

class SubtitleClickListener implements View.OnClickListener {

    final PlayStreamActivity activity;

    SubtitleClickListener(PlayStreamActivity activity) {
        this.activity = activity;
    }

    // Turns the renderer whose index tagTrackButtons put in the button's tag off, or on again.
    @Override
    public void onClick(View v) {
        if (activity.trackSelector == null || v.getTag() == null) {
            return;
        }
        int renderer = (Integer) v.getTag();
        b.d.a.a.k.e.c_2 parameters = activity.trackSelector.e();
        activity.trackSelector.a(parameters.a().a(renderer, !parameters.a(renderer)).a());
    }
}
