/*
 * Stores the form's server, username and password as the active account and sets a default stream
 * format, then leaves the start screen for the guide and the first download.
 */
package com.synolix.xciptv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.synolix.xciptv.epg.EPGActivity;
import com.synolix.xciptv.updatecontents.UpdateContents;
import com.synolix.xciptv.util.Config;

class SaveAccountClickListener implements View.OnClickListener {

    final StartActivity activity;

    SaveAccountClickListener(StartActivity activity) {
        this.activity = activity;
    }

    // Saves the form as the active account, then opens the guide with the first download over it.
    @Override
    public void onClick(View v) {
        // saveAccount replaces any row with this id, so saving twice still leaves one account.
        activity.accountStore.saveAccount(Config.activeAccountId, activity.serverUrlText.getText().toString(),
                activity.usernameText.getText().toString(), activity.passwordText.getText().toString());
        SharedPreferences prefs = activity.getSharedPreferences(Config.packageName, Context.MODE_PRIVATE);
        // Only a missing key gets ts, so an earlier choice is kept; ChannelItemClickListener
        // appends this value to the stream URLs it builds.
        if (!prefs.contains("streamFormat")) {
            prefs.edit().putString("streamFormat", "ts").apply();
        }
        // The last intent ends on top, so UpdateContents shows first and backing out returns to
        // the guide; finish removes the form from the back stack.
        activity.startActivities(new Intent[]{new Intent(activity, EPGActivity.class), new Intent(activity, UpdateContents.class)});
        activity.finish();
    }
}
