/*
 * Stand-in for ExoPlayer 2.9's Util (that version is not served; it decodes and renders video).
 * Called members only.
 */
package com.google.android.exoplayer2.util;

import android.content.Context;

import com.google.android.exoplayer2.C;

public class Util {

    public static String getUserAgent(Context context, String applicationName) {
        return applicationName + " (Linux;Android " + android.os.Build.VERSION.RELEASE + ")";
    }

    // DASH, SmoothStreaming, HLS or other, from the file name.
    public static int inferContentType(String fileName) {
        String name = fileName == null ? "" : fileName.toLowerCase();
        if (name.endsWith(".mpd")) {
            return C.TYPE_DASH;
        }
        if (name.endsWith(".ism") || name.endsWith(".isml") || name.endsWith(".ism/manifest")) {
            return C.TYPE_SS;
        }
        if (name.endsWith(".m3u8")) {
            return C.TYPE_HLS;
        }
        return C.TYPE_OTHER;
    }
}
