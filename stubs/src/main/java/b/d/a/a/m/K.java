/*
 * Stand-in for the shortened-name video player library (not served; it decodes and renders video).
 * Util: called members only; it keeps what the player sets and reads back.
 */
package b.d.a.a.m;

import android.content.Context;

public class K {

    public static String a(Context context, String applicationName) {
        return applicationName + " (Linux;Android " + android.os.Build.VERSION.RELEASE + ")";
    }

    // 0 DASH, 1 SmoothStreaming, 2 HLS, 3 other, from the file name.
    public static int d(String fileName) {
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
