/*
 * Converts between dp and pixels, either from the context's display density or, in dp(float), from
 * a static density that stays 1.0 unless assigned elsewhere.
 */
package com.midevex.slowmotionvideomaker.Customgallery;

import android.content.Context;

public class PixelUtil {
    public static float density = 1.0F;

    private static float getPixelScaleFactor(Context context){

        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Rounds to nearest: at density 2.0, 16 dp gives 32 px.
     */
    public static int dpToPx(Context context, int dp){
        return Math.round(dp * getPixelScaleFactor(context));
    }

    public static int pxToDp(Context context, int px){
        return Math.round(px / getPixelScaleFactor(context));
    }

    private PixelUtil() {
    }

    /**
     * Rounds up, not to nearest: with density 2.5, 3 gives 7.5 and returns 8.
     */
    public static int dp(float value) {
        if (value == 0.0F) {
            return 0;
        }
        return (int)Math.ceil(density * value);
    }
}
