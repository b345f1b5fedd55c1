package com.synolix.xciptv;

import android.app.AlertDialog;

// Plays from the start instead of the saved position.
class FromStartClickListener extends ResumeClickListener {

    FromStartClickListener(PlayStreamActivity activity, AlertDialog dialog) {
        super(activity, dialog);
    }

    @Override
    int position() {
        return 0;
    }
}
