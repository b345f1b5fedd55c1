/*
 * Calls checkSleepTime, then reposts itself on configHandler, so a single post keeps it running
 * every 60 seconds until it is removed.
 */
package com.synolix.xciptv;

class MinuteTickRunnable implements Runnable {

    final PlayStreamActivity activity;

    MinuteTickRunnable(PlayStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.checkSleepTime();
        activity.configHandler.postDelayed(this, 60_000);
    }
}
