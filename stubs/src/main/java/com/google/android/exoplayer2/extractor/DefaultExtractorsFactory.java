/*
 * Stand-in for ExoPlayer 2.9's DefaultExtractorsFactory (that version is not served; it decodes and renders video).
 * Called members only; it extracts nothing.
 */
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory {

    public DefaultExtractorsFactory setTsExtractorMode(int mode) {
        return this;
    }

    public DefaultExtractorsFactory setTsExtractorFlags(int flags) {
        return this;
    }
}
