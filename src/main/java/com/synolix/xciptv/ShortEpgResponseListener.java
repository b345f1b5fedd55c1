/*
 * Fills the programme description from a short-EPG reply, using the first listing and the second
 * one when it exists.
 */
package com.synolix.xciptv;

import com.android.volley.Response;
import com.synolix.xciptv.util.Config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ShortEpgResponseListener implements Response.Listener<JSONObject> {

    final PlayStreamActivity activity;

    ShortEpgResponseListener(PlayStreamActivity activity) {
        this.activity = activity;
    }

    // Now playing, and what comes next, from the panel's short EPG.
    @Override
    public void onResponse(JSONObject response) {
        try {
            JSONArray listings = response.getJSONArray("epg_listings");
            // An empty list leaves the description as it was; two listings titled A and B give
            // "A\nNext: B".
            if (listings.length() > 0) {
                String text = Config.decodeTitle(listings.getJSONObject(0).getString("title"));
                if (listings.length() > 1) {
                    text += "\nNext: " + Config.decodeTitle(listings.getJSONObject(1).getString("title"));
                }
                activity.programDescText.setText(text);
            }
        } catch (JSONException e) {
            // A missing epg_listings array or title lands here, and the text stays as it was.
            e.printStackTrace();
        }
    }
}
