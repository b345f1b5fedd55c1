/*
 * Records whether the category button holds focus as the string "yes" or "no" in catFocusState.
 */
package com.synolix.xciptv;

import android.view.View;

class CatButtonFocusListener implements View.OnFocusChangeListener {

    final PlayStreamActivity activity;

    CatButtonFocusListener(PlayStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        activity.catFocusState = hasFocus ? "yes" : "no";
    }
}
