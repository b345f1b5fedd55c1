/*
 * Each click steps the player's channel list on one category through nextCategory.
 */
package com.synolix.xciptv;

import android.view.View;

class RightCategoryClickListener implements View.OnClickListener {

    final PlayStreamActivity activity;

    RightCategoryClickListener(PlayStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.nextCategory();
    }
}
