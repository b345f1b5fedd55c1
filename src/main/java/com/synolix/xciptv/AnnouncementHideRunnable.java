/*
 * Hides the announcement by setting its alpha to zero, so the view keeps its place in the layout.
 */
package com.synolix.xciptv;

class AnnouncementHideRunnable implements Runnable {

    final PlayStreamActivity activity;

    AnnouncementHideRunnable(PlayStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.announceLayout.setAlpha(0);
    }
}
