package com.synolix.xciptv;

// The VOD volume bar: the same volume as the live one.
class VideoVolumeSeekBarListener extends AudioVolumeSeekBarListener {

    VideoVolumeSeekBarListener(PlayStreamActivity activity) {
        super(activity);
    }
}
