/*
 * Handles a failed short-EPG request from Volley by writing a debug log line; no view is changed.
 */
package com.synolix.xciptv;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ShortEpgErrorListener implements Response.ErrorListener {

    final PlayStreamActivity activity;

    ShortEpgErrorListener(PlayStreamActivity activity) {
        this.activity = activity;
    }

    // The guide text stays "not available".
    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d("XCIPTV_TAG", "get_short_epg failed: " + error);
    }
}
