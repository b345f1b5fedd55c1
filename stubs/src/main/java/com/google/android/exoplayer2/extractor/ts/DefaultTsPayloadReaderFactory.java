/*
 * Stand-in for ExoPlayer 2.9's DefaultTsPayloadReaderFactory (that version is not served; it decodes and renders video).
 * Called members only: the flags that the player sets.
 */
package com.google.android.exoplayer2.extractor.ts;

public class DefaultTsPayloadReaderFactory {

    public static final int FLAG_ALLOW_NON_IDR_KEYFRAMES = 1;
    public static final int FLAG_DETECT_ACCESS_UNITS = 1 << 3;
}
