/*
 * Converts density-independent pixels to screen pixels using the display density of the given
 * context's resources.
 */
package com.music.editor.diy.util;

import android.content.Context;

public final class DensityUtils {
    private DensityUtils() {
    }

    /**
     * Rounded to the nearest pixel.
     */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds halves up for positive values, e.g. 10 dp at
        // density 2.625 is 26.25 + 0.5 = 26.75, which gives 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
