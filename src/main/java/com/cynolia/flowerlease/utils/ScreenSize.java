/*
 * Reads sizes from the display metrics.
 */
package com.cynolia.flowerlease.utils;

import android.content.Context;

public class ScreenSize {

    public static int dip2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds: 3 dp at density 1.5 gives 4.5 + 0.5, so 5.
        return (int) (dp * scale + 0.5f);
    }

    /** The screen's width in pixels. */
    public static int getwidthsize(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
