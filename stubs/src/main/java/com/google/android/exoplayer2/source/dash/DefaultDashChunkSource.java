/*
 * Stand-in for ExoPlayer 2.9's DefaultDashChunkSource (that version is not served; it decodes and renders video).
 * Called members only.
 */
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.DataSource;

public class DefaultDashChunkSource {

    public static class Factory {

        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }
}
