package com.synolix.xciptv;

// Acts on the renderer in the button's tag, as the subtitle button does.
class AudioTrackClickListener extends SubtitleClickListener {

    AudioTrackClickListener(PlayStreamActivity activity) {
        super(activity);
    }
}
