/*
 * Opens the EPG guide screen on top of the player without finishing the player activity.
 */
package com.synolix.xciptv;

import android.content.Intent;
import android.view.View;

import com.synolix.xciptv.epg.EPGActivity;

class EpgClickListener implements View.OnClickListener {

    final PlayStreamActivity activity;

    EpgClickListener(PlayStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, EPGActivity.class));
    }
}
