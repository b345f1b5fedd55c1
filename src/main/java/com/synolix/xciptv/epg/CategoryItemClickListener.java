/*
 * Switches the EPG to the clicked category. It reads the name and id from the categories array,
 * publishes the name in Config.CAT_NAME and the title, clears both row layouts and resets paging
 * to the first page before StreamListTask runs.
 */
package com.synolix.xciptv.epg;

import android.view.View;
import android.widget.AdapterView;

import com.synolix.xciptv.util.Config;

import org.json.JSONException;

class CategoryItemClickListener implements AdapterView.OnItemClickListener {

    final EPGActivity activity;

    CategoryItemClickListener(EPGActivity activity) {
        this.activity = activity;
    }

    // Loads the chosen category's channels, whose programmes then fill the first page.
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Both values come from the array entry at the clicked position. If either key is
            // missing, the method returns before any view or field is changed.
            activity.categoryName = activity.categories.getJSONObject(position).getString("category_name");
            activity.categoryId = activity.categories.getJSONObject(position).getString("category_id");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        Config.CAT_NAME = activity.categoryName;
        activity.categoryTitle.setText(activity.categoryName);
        activity.channelListLayout.removeAllViews();
        activity.epgHolder.removeAllViews();
        activity.firstLoad = "no";
        // The value 4 matches what loadPage sets for a first index of 0, so Next and Back page on
        // from channels 0–4.
        activity.maxChannels = 4;
        activity.new StreamListTask().execute();
    }
}
