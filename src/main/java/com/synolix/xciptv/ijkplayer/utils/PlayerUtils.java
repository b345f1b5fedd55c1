/*
 * Static helpers for the player screens: dp-to-pixel conversion, position and buffer on a 0–1000
 * seek-bar scale, millisecond time labels and the display size in pixels.
 */
package com.synolix.xciptv.ijkplayer.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import java.util.Locale;

public class PlayerUtils {

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 3 dp at density
        // 1.5 gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    // The seek bar's max is 1000.
    public static int toProgress(int position, int duration) {
        // Long multiplication keeps position × 1000 from overflowing, and a duration of 0 throws
        // ArithmeticException. For example, 90,000 of 360,000 ms gives 250.
        return (int) (position * 1000L / duration);
    }

    // buffer is a percentage.
    public static int bufferToProgress(int buffer) {
        // For example, 45 percent becomes 450.
        return buffer * 10;
    }

    public static String formatTime(int ms) {
        // For example, 3,725,000 ms gives 1:02:05 and 65,000 ms gives 01:05. The hour field only
        // appears from one hour up.
        int seconds = ms / 1000;
        int hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    // Width and height in pixels.
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
