/*
 * A LoadingDialog preset with a loading animation resource and fixed opaque text and background
 * colours, built from plain strings or string resource ids.
 */
package com.norvevia.ui;

import android.content.Context;

import example.iptnet.com.android_module_wifisetup.R;

public class WaitDialog extends LoadingDialog {
    private static final int DEF_TEXT_COLOR = 0xFF24A9E2;
    private static final int DEF_BACKGROUND_COLOR = 0xFF282828;

    /**
     * The padding set here (40 dp on the sides, 15 dp on top and bottom) replaces the 30 and 10 dp
     * defaults, because it is stored before any show.
     */
    public static WaitDialog build(Context context, int titleId, int contentId) {
        WaitDialog dialog = new WaitDialog(context, titleId, contentId);
        dialog.setPadding(40, 15, 40, 15);
        return dialog;
    }

    public WaitDialog(Context context, int titleId, int contentId) {
        // Both ids are resolved to strings at once, before the dialog is created.
        this(context, R.drawable.anim_loading, context.getResources().getString(titleId), context.getResources().getString(contentId));
    }

    public WaitDialog(Context context) {
        // In this form the title and content start empty.
        super(context, R.drawable.anim_loading, DEF_TEXT_COLOR, DEF_BACKGROUND_COLOR);
    }

    public WaitDialog(Context context, String title, String content) {
        this(context, R.drawable.anim_loading, title, content);
    }

    public WaitDialog(Context context, int drawableRes, String title, String content) {
        super(context, drawableRes, title, content, DEF_TEXT_COLOR, DEF_BACKGROUND_COLOR);
    }
}
