/*
 * Stand-in for ExoPlayer 2.9's MediaSource (that version is not served; it decodes and renders video).
 * Called members only.
 */
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
