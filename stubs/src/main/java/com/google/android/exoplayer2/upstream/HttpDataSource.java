/*
 * Stand-in for ExoPlayer 2.9's HttpDataSource (that version is not served; it decodes and renders video).
 * Called members only.
 */
package com.google.android.exoplayer2.upstream;

public interface HttpDataSource extends DataSource {

    interface Factory extends DataSource.Factory {
    }
}
