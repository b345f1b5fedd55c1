/*
 * Stand-in for ExoPlayer 2.9's DefaultLoadControl (that version is not served; it decodes and renders video).
 * Called members only.
 */
package com.google.android.exoplayer2;

public class DefaultLoadControl {

    public static class Builder {

        public Builder setBufferDurationsMs(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs) {
            return this;
        }

        public DefaultLoadControl createDefaultLoadControl() {
            return new DefaultLoadControl();
        }
    }
}
