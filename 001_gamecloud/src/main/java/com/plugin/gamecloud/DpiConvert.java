/*
 * Converts dp to pixels with the screen density, rounding to the nearest pixel.
 */
package com.plugin.gamecloud;

import android.content.Context;

public class DpiConvert {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
