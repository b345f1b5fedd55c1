/*
 * Captures the default display's size in density-independent pixels when built from an activity,
 * dividing pixel height and width by the density, so 1920 pixels at density 2.0 gives 960 dp.
 */
package com.synolix.xciptv.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;

public class ScreenMetrics {
    private Activity activity;
    private float heightDp;
    private float widthDp;
    DisplayMetrics metrics;
    public ScreenMetrics(Activity activity) {
        this.activity = activity;
        Display display = activity.getWindowManager().getDefaultDisplay();
        metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float dpHeight = metrics.heightPixels / activity.getResources().getDisplayMetrics().density;
        float dpWidth = metrics.widthPixels / activity.getResources().getDisplayMetrics().density;
        heightDp = dpHeight;
        widthDp = dpWidth;
    }

    /**
     * Unlike the two sizes, density is read from the activity's resources on every call instead of
     * being stored.
     */
    public float getDensity() {
        return activity.getResources().getDisplayMetrics().density;
    }

    public float getHeightDp() {
        return heightDp;
    }

    public float getWidthDp() {
        return widthDp;
    }
}
