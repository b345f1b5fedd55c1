package com.synolix.xciptv;

// Acts on the renderer in the button's tag, as the subtitle button does.
class VideoTrackClickListener extends SubtitleClickListener {

    VideoTrackClickListener(PlayStreamActivity activity) {
        super(activity);
    }
}
