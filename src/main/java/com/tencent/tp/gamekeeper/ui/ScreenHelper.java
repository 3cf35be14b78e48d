/*
 * Static helpers that read the context's display metrics to give the screen size in pixels and to
 * convert between dp and px.
 */
package com.tencent.tp.gamekeeper.ui;

import android.content.Context;

public class ScreenHelper {
    //屏幕宽度(px)
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    //屏幕高度(px)
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds a positive result to nearest: at density 1.5, 11dp
        // is 16.5 + 0.5 = 17.0, which gives 17.
        return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        return (int)(px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
