package com.synolix.xciptv;

import android.view.View;

class CancelFavClickListener implements View.OnClickListener {

    final PlayStreamActivity activity;

    CancelFavClickListener(PlayStreamActivity activity) {
        this.activity = activity;
    }

    // Takes the playing channel off the account's "default" favourites list.
    @Override
    public void onClick(View v) {
        activity.channelDb.removeChannel("default", activity.account.getId(), activity.streamId);
        activity.toggleAddFavPanel();
    }
}
