package com.synolix.xciptv;

// Fast-rewind mode: 20 s back on every second until hideFastForward ends it.
class RewindLongClickListener extends ForwardLongClickListener {

    RewindLongClickListener(PlayStreamActivity activity) {
        super(activity);
    }

    @Override
    String label() {
        return "<< x2";
    }

    @Override
    void step() {
        activity.seekBackward(20_000);
    }
}
