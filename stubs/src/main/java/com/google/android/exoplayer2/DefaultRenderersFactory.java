/*
 * Stand-in for ExoPlayer 2.9's DefaultRenderersFactory (that version is not served; it decodes and renders video).
 * Called members only: the types of the renderers that it makes.
 */
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {

    public static final int EXTENSION_RENDERER_MODE_ON = 1;

    final int[] types = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT, C.TRACK_TYPE_METADATA};

    public DefaultRenderersFactory(Context context, int extensionRendererMode) {
    }
}
