package com.norvevia.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;

public class UIUtility {
    /**
     * Hides the status and navigation bars; a swipe from an edge shows them for a while.
     */
    public static void setFullScreen(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * The window's height when held in landscape, i.e. its shorter side: the width of a 16:9 view
     * across a portrait screen and the height of one on a landscape screen.
     */
    public static int getWindowHeight(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }
}
