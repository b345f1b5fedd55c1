/*
 * Starts live playback for the channel whose name the clicked programme view carries in its tag.
 * It looks up the stream id and builds a URL from the account, or uses the direct source. It then
 * opens PlayStreamActivity with the channel, its position and the filtered stream and category
 * lists.
 */
package com.synolix.xciptv.epg;

import android.content.Intent;
import android.view.View;

import com.synolix.xciptv.PlayStreamActivity;
import com.synolix.xciptv.codec.UrlEncoder;
import com.synolix.xciptv.util.Config;

class ProgramClickListener implements View.OnClickListener {

    final EPGActivity activity;

    ProgramClickListener(EPGActivity activity) {
        this.activity = activity;
    }

    // A programme's button carries its channel's name: the player opens on that channel as live TV.
    @Override
    public void onClick(View v) {
        String name = (String) v.getTag();
        String streamId = activity.findStreamId(name);
        // An empty id means the name was not matched, and the click is ignored.
        if (streamId.equals("")) {
            return;
        }
        // Without a direct source, the server URL, username and password each go through
        // UrlEncoder.encode. For example, stream 123 with format ts gives
        // server/live/user/pass/123.ts.
        String streamUrl = activity.directSource.equals("") ? UrlEncoder.encode(activity.account.getServerUrl()) + "/live/"
                + UrlEncoder.encode(activity.account.getUsername()) + "/" + UrlEncoder.encode(activity.account.getPassword())
                + "/" + streamId + "." + activity.prefs.getString("streamFormat", null) : activity.directSource;
        Config.STREAM_TYPE = "TV";
        Intent intent = new Intent(activity, PlayStreamActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("streamurl", streamUrl);
        intent.putExtra("stream_id", streamId);
        intent.putExtra("direct_source", activity.directSource);
        intent.putExtra("position", activity.streamIndex);
        // The stream list and the categories travel as JSON text, so the player can step through
        // channels without loading them again.
        intent.putExtra("c_array_filtered", EPGActivity.streamList.toString());
        intent.putExtra("category_list", activity.categories.toString());
        activity.startActivity(intent);
    }
}
