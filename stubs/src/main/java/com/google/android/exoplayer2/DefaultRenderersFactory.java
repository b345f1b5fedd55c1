/*
 * Stand-in for ExoPlayer 2.9's DefaultRenderersFactory (that version is not served; it decodes and renders video).
 * Called members only: the types of the renderers that it makes.
 */
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {

    // Video, audio, text and metadata renderers.
    final int[] types = {2, 1, 3, 4};

    public DefaultRenderersFactory(Context context, int extensionRendererMode) {
    }
}
