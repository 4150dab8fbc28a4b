/*
 * Image view that turns a battery percentage into a drawable level: each set percent is converted
 * by rounding up to 20-percent steps, with a floor below 5 percent, and passed to setImageLevel so
 * a level-list drawable can pick the matching image.
 */
package com.norvevia.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;

public class BatteryView extends AppCompatImageView {
    private static final String TAG = BatteryView.class.getSimpleName();
    private static final boolean DEBUG = true;

    /**
     * Starts at 0, so a freshly built view shows level 0.
     */
    private int batteryPercent = 0;

    /** Image Level Info */
    private static final int SCALE = 5;
    private static final int MIN_IMAGE_LEVEL = 0;
    private static final int MAX_IMAGE_LEVEL = 5;

    /**
     * Constructor
     */
    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Applies the level for the initial 0 percent so the image is in a defined state before
        // any percent is set.
        updateBatteryState();
    }

    //==============================================================================================
    //
    //  Battery Level Set/Get Functions
    //
    //==============================================================================================
    /** Set Battery Level */
    public void setBatteryPercent(int percent) {
        batteryPercent = percent;
        updateBatteryState();
    }

    /** Get Battery Level */
    public int getBatteryPercent() {
        return batteryPercent;
    }

    /** Get Image Level */
    public int getImageLevel() {
        return imageLevel();
    }

    //==============================================================================================
    //
    //  Private Functions
    //
    //==============================================================================================
    /** Update Battery State */
    private void updateBatteryState() {
        setImageLevel(imageLevel());
    }

    /** Image Level: one level per started 20 percent, 0 below 5 percent */
    private int imageLevel() {
        if (DEBUG)
            Log.d(TAG, "imageLevel >> batteryPercent=" + batteryPercent);

        final int scalePercent = 20;
        // Rounds up to whole 20-percent steps: 45 gives 45/20 = 2 with remainder 5, so level 3,
        // while 40 stays at 2.
        int moduloResult = batteryPercent%scalePercent;
        int imageLevel = batteryPercent/scalePercent;
        if (moduloResult > 0) {
            imageLevel++;
        }
        // Overrides the rounding for anything under 5 percent, so 3 percent, which would round up
        // to 1, shows level 0; negative input also ends at 0.
        if (batteryPercent < SCALE) {
            imageLevel = MIN_IMAGE_LEVEL;
        }
        int result = imageLevel;

        if (DEBUG)
            Log.d(TAG, "imageLevel >> result = " + result);

        return result;
    }

}
