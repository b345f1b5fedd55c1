package com.synolix.xciptv;

// Fetches and shows the announcement again after its interval.
class AnnouncementRepeatRunnable extends FetchRunnable {

    AnnouncementRepeatRunnable(PlayStreamActivity activity) {
        super(activity);
    }
}
