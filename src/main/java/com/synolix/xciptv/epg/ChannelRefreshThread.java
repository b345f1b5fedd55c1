package com.synolix.xciptv.epg;

class ChannelRefreshThread extends Thread {

    static final long REFRESH_MS = 5 * 60 * 1000;

    final EPGActivity activity;

    ChannelRefreshThread(EPGActivity activity) {
        this.activity = activity;
        setDaemon(true);
    }

    // Every five minutes the shown page is drawn again from fresh programmes, on the UI thread
    // and only while no page is loading, so it never races the tasks on the shared fields.
    @Override
    public void run() {
        while (!activity.isDestroyed()) {
            try {
                Thread.sleep(REFRESH_MS);
            } catch (InterruptedException e) {
                return;
            }
            activity.runOnUiThread(this::refresh);
        }
    }

    void refresh() {
        if (!activity.isFinishing() && activity.epgChannels != null && activity.nextButton.isEnabled()) {
            NextClickListener.loadPage(activity, activity.maxChannels - 4);
        }
    }
}
