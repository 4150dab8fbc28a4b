/*
 * Maps a Gravity value to a slide-in or slide-out animation resource; only Gravity.BOTTOM has a
 * mapping.
 */
package com.norvevia.ui.pickerview.utils;

import android.view.Gravity;

import com.govideo.govideo.R;

/**
 * 弹框动画工具类
 * 
 */
public class PickerViewAnimateUtil {
    /**
     * Returned for every other gravity, so callers must check for it before using the id as a
     * resource.
     */
    private static final int INVALID = -1;

    public static int getAnimationResource(int gravity, boolean isInAnimation) {
        switch (gravity) {
            case Gravity.BOTTOM:
                return isInAnimation ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
        }
        return INVALID;
    }

}
