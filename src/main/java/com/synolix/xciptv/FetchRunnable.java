package com.synolix.xciptv;

class FetchRunnable implements Runnable {

    final PlayStreamActivity activity;

    FetchRunnable(PlayStreamActivity activity) {
        this.activity = activity;
    }

    // Fetches the announcement; its task schedules the repeat and the hide.
    @Override
    public void run() {
        activity.new AnnouncementTask().execute();
    }
}
