/*
 * Steps the EPG back one page of five channels. On the page starting at f, maxChannels is f+4, so
 * loading from maxChannels-9 gives f-5. For example, the page 5–9 goes back to 0–4.
 */
package com.synolix.xciptv.epg;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final EPGActivity activity;

    BackClickListener(EPGActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.epgChannels != null && activity.maxChannels >= 9) {
            NextClickListener.loadPage(activity, activity.maxChannels - 9);
        }
    }
}
