/*
 * Stand-in for ExoPlayer 2.9's DefaultSsChunkSource (that version is not served; it decodes and renders video).
 * Called members only.
 */
package com.google.android.exoplayer2.source.smoothstreaming;

import com.google.android.exoplayer2.upstream.DataSource;

public class DefaultSsChunkSource {

    public static class Factory {

        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }
}
