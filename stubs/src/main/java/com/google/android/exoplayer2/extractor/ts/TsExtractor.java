/*
 * Stand-in for ExoPlayer 2.9's TsExtractor (that version is not served; it decodes and renders video).
 * Called members only: the extractor mode that the player sets.
 */
package com.google.android.exoplayer2.extractor.ts;

public class TsExtractor {

    public static final int MODE_SINGLE_PMT = 1;
}
