/*
 * Switches playback to the tapped list row. It reads that row's channel JSON, updates the
 * activity's current-channel fields, builds or takes the stream URL, and starts the configured
 * player.
 */
package com.synolix.xciptv;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.synolix.xciptv.codec.UrlEncoder;
import com.synolix.xciptv.util.Config;

import org.json.JSONException;
import org.json.JSONObject;

class ChannelItemClickListener implements AdapterView.OnItemClickListener {

    final PlayStreamActivity activity;

    ChannelItemClickListener(PlayStreamActivity activity) {
        this.activity = activity;
    }

    // Plays the chosen channel as the UP and DOWN keys do.
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The list position is used directly as an index into channelsJson, so the adapter's
            // rows must keep the same order.
            JSONObject channel = activity.channelsJson.getJSONObject(position);
            activity.channelPosition = position;
            activity.channelName = channel.getString("name");
            activity.streamId = channel.getString("stream_id");
            // An empty direct_source means the URL is built as server/live/user/pass/id.format;
            // for example, stream 42 with format ts ends in /live/user/pass/42.ts.
            if (channel.getString("direct_source").equals("")) {
                activity.directSource = "no";
                activity.streamUrl = UrlEncoder.encode(activity.account.getServerUrl()) + "/live/" + UrlEncoder.encode(activity.account.getUsername()) + "/" + UrlEncoder.encode(activity.account.getPassword()) + "/" + activity.streamId + "." + activity.prefs.getString("streamFormat", null);
            } else {
                activity.directSource = "yes";
                activity.streamUrl = channel.getString("direct_source");
            }
            if (Config.PLAYER_TYPE.equals("IJK")) {
                activity.playIjkStream(activity.streamUrl);
            } else {
                activity.playExoStream(activity.streamUrl);
            }
            Toast.makeText(activity.getApplicationContext(), activity.channelName, Toast.LENGTH_SHORT).show();
            activity.programNameText.setText(activity.channelName);
        } catch (JSONException e) {
            // A missing key skips playback, but fields set before the failing read keep their new
            // values.
            e.printStackTrace();
        }
    }
}
