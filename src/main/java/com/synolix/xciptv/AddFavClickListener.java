/*
 * Saves the current channel's JSON to the favourites table on click, shows a toast with the
 * channel name, and then closes the add-favourite panel.
 */
package com.synolix.xciptv;

import android.view.View;
import android.widget.Toast;

import org.json.JSONException;

class AddFavClickListener implements View.OnClickListener {

    final PlayStreamActivity activity;

    AddFavClickListener(PlayStreamActivity activity) {
        this.activity = activity;
    }

    // Adds the playing channel to the account's "default" favourites list.
    @Override
    public void onClick(View v) {
        try {
            // channelPosition indexes channelsJson, so it must point at the playing channel;
            // adding the same channel again replaces its row.
            activity.channelDb.addChannel("default", activity.account.getId(), activity.channelsJson.getJSONObject(activity.channelPosition));
            Toast.makeText(activity.getApplicationContext(), activity.channelName, Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        activity.toggleAddFavPanel();
    }
}
