/*
 * Subclass of WaitDialog whose constructors pass their arguments straight to the matching
 * superclass constructors, plus one factory that builds a padded variant.
 */
package com.norvevia.app.view.dialog;

import android.content.Context;

import com.norvevia.ui.WaitDialog;

public class CustomProgressDialog extends WaitDialog {

    public static CustomProgressDialog buildWithPadding(Context mContext, int titleRes, int contentRes){
        CustomProgressDialog customProgressDialog = new CustomProgressDialog(mContext,titleRes,contentRes);
        // Padding values 40 and 15 alternate across the four arguments; callers that want the
        // superclass padding use a constructor directly instead of this factory.
        customProgressDialog.setPadding(40,15,40,15);
        return customProgressDialog;
    }

    public CustomProgressDialog(Context mContext, int titleRes, int contentRes) {
        super(mContext, titleRes, contentRes);
    }

    public CustomProgressDialog(Context mContext) {
        super(mContext);
    }

    public CustomProgressDialog(Context mContext, String title,String content) {
        super(mContext, title,content);
    }

    public CustomProgressDialog(Context mContext, int drawableRes, String title,String content) {
        super(mContext, drawableRes, title,content);
    }
}
