package com.synolix.xciptv;

class FocusResetRunnable implements Runnable {

    final PlayStreamActivity activity;

    FocusResetRunnable(PlayStreamActivity activity) {
        this.activity = activity;
    }

    // Gives the key focus back to the top layer, whose keys zap and change the volume.
    @Override
    public void run() {
        if (activity.sideListState.equals("0")) {
            activity.topLayerLayout.requestFocus();
        }
    }
}
