/*
 * Each click steps the player's channel list back one category through previousCategory.
 */
package com.synolix.xciptv;

import android.view.View;

class LeftCategoryClickListener implements View.OnClickListener {

    final PlayStreamActivity activity;

    LeftCategoryClickListener(PlayStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.previousCategory();
    }
}
