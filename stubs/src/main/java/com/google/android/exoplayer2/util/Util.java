/*
 * Stand-in for ExoPlayer 2.9's Util (that version is not served; it decodes and renders video).
 * Called members only.
 */
package com.google.android.exoplayer2.util;

import android.content.Context;

public class Util {

    public static String getUserAgent(Context context, String applicationName) {
        return applicationName + " (Linux;Android " + android.os.Build.VERSION.RELEASE + ")";
    }

    // 0 DASH, 1 SmoothStreaming, 2 HLS, 3 other, from the file name.
    public static int inferContentType(String fileName) {
        String name = fileName == null ? "" : fileName.toLowerCase();
        if (name.endsWith(".mpd")) {
            return 0;
        }
        if (name.endsWith(".ism") || name.endsWith(".isml") || name.endsWith(".ism/manifest")) {
            return 1;
        }
        if (name.endsWith(".m3u8")) {
            return 2;
        }
        return 3;
    }
}
