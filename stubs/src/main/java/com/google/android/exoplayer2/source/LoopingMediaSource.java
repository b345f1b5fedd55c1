/*
 * Stand-in for ExoPlayer 2.9's LoopingMediaSource (that version is not served; it decodes and renders video).
 * Called members only; it keeps the source that it wraps.
 */
package com.google.android.exoplayer2.source;

public class LoopingMediaSource implements MediaSource {

    final MediaSource source;

    public LoopingMediaSource(MediaSource source) {
        this.source = source;
    }
}
