/*
 * Stand-in for ExoPlayer 2.9's DefaultHlsExtractorFactory (that version is not served; it decodes and renders video).
 * Called members only; it extracts nothing.
 */
package com.google.android.exoplayer2.source.hls;

public class DefaultHlsExtractorFactory {

    public DefaultHlsExtractorFactory(int payloadReaderFactoryFlags) {
    }
}
