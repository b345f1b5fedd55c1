/*
 * Pages the EPG channel rows forward and provides loadPage, which BackClickListener and
 * ChannelRefreshThread also call. loadPage clears both row layouts and records the page's first
 * index and its last index as first+4. It then starts EpgFetchTask with the first channel's stream
 * id and name.
 */
package com.synolix.xciptv.epg;

import android.view.View;

import org.json.JSONException;

class NextClickListener implements View.OnClickListener {

    final EPGActivity activity;

    NextClickListener(EPGActivity activity) {
        this.activity = activity;
    }

    // Loads the page of five channel rows that starts at first; loadPrograms enables the buttons again.
    static void loadPage(EPGActivity activity, int first) {
        // While these stay disabled, ChannelRefreshThread treats the disabled Next button as a
        // load in progress and skips its refresh.
        activity.nextButton.setEnabled(false);
        activity.backButton.setEnabled(false);
        activity.channelListLayout.removeAllViews();
        activity.epgHolder.removeAllViews();
        activity.firstLoad = "no";
        activity.channelIndex = first;
        activity.maxChannels = first + 4;
        try {
            // An index past the array, or a channel without stream_id or name, is caught and
            // printed. That leaves the rows cleared and both buttons disabled.
            activity.currentChannel = activity.epgChannels.getJSONObject(first);
            activity.new EpgFetchTask().execute(activity.currentChannel.getString("stream_id"), activity.currentChannel.getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // For example, on page 0–4 of 12 channels, 5 < 12 and the next page starts at 5. On page
        // 10–14, 15 < 12 fails and nothing happens.
        if (activity.epgChannels != null && activity.maxChannels + 1 < activity.epgChannels.length()) {
            loadPage(activity, activity.maxChannels + 1);
        }
    }
}
