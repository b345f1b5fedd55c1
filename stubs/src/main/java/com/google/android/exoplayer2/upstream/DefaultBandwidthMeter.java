/*
 * Stand-in for ExoPlayer 2.9's DefaultBandwidthMeter (that version is not served; it decodes and renders video).
 * Called members only; it measures nothing.
 */
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter {
}
