/*
 * Builds a title-free dialog with a centred vertical layout that holds a title line and a content
 * line, and plays a frame animation from a drawable resource drawn under the content. Constructors
 * and the chained style setters only store size, colour and padding in fields, with
 * Integer.MIN_VALUE meaning unset. onCreate reads those fields once, when the view is built, so
 * style setters must be called before the first show. The title, content and percent setters
 * instead write straight into the built text views and do nothing before that. show starts the
 * animation after the base class has created the view, and dismiss stops it.
 */
package com.norvevia.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 自定义进度条Dialog
 * 修改字体大小、字体颜色、对话框背景色、padding值；
 */
public class LoadingDialog extends Dialog {
    /**
     * onCreate casts the drawable loaded from this id to AnimationDrawable, so it must name a
     * frame animation.
     */
    private int mDrawableRes;
    private String mTitle;
    /**
     * setUpdatePercent builds its text from this construction-time value, not from text set later
     * through setContentText.
     */
    private String mContent;

    /**
     * These views stay null until onCreate runs, and the text setters skip their update while they
     * are null.
     */
    private TextView mTitleTv;
    private TextView mContentTv;

    /**
     * This is taken from the content view's bottom drawable in onCreate and started in show, and
     * stays null until onCreate.
     */
    private AnimationDrawable mAnimation;

    /**
     * Zero or less, including the Integer.MIN_VALUE default, keeps the TextView's own text size.
     */
    private int mTextSizeInSp;
    private int mTextColor;
    /**
     * Integer.MIN_VALUE means the layout gets no background colour.
     */
    private int mBgColor;
    /**
     * Padding is held in dp until onCreate, which replaces each value of zero or less with a
     * default and then overwrites the field with the pixel value.
     */
    private int mLeftPadding;
    private int mTopPadding;
    private int mRightPadding;
    private int mButtomPadding;

    /**
     * Uses white text and no background, blocks dismissal by an outside touch and shows at once,
     * so the view and animation are running when this returns.
     */
    public static LoadingDialog show(Context context, int drawableRes, String title, String content) {
        LoadingDialog dialog = new LoadingDialog(context, drawableRes, title, content);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        return dialog;
    }

    public LoadingDialog(Context context, int drawableRes, String title, String content) {
        // Passing Integer.MIN_VALUE as the background colour leaves the layout without a
        // background.
        this(context, drawableRes, title, content, Color.WHITE, Integer.MIN_VALUE);
    }

    /**
     * 显示一个进度条
     * 字体颜色和对话框颜色自定义RGB/RGBA值传入
     *
     * @param context   上下文
     * @param drawableRes 进度条
     * @param textColor 字体颜色
     * @param bgColor   对话框背景色
     */
    public LoadingDialog(Context context, int drawableRes, int textColor, int bgColor) {
        super(context);

        this.mDrawableRes = drawableRes;
        // Title and content start as empty strings and can only be filled through the text setters
        // after the dialog has been shown.
        this.mTitle = "";
        this.mContent = "";
        this.mTextColor = textColor;
        this.mBgColor = bgColor;

        // Integer.MIN_VALUE marks size and padding as unset, so onCreate falls back to the
        // TextView size and the default padding.
        this.mTextSizeInSp = Integer.MIN_VALUE;
        this.mLeftPadding = Integer.MIN_VALUE;
        this.mTopPadding = Integer.MIN_VALUE;
        this.mRightPadding = Integer.MIN_VALUE;
        this.mButtomPadding = Integer.MIN_VALUE;
        setCanceledOnTouchOutside(false);
    }

    /**
     * 显示一个进度条
     * 字体颜色和对话框颜色自定义RGB/RGBA值传入
     *
     * @param context   上下文
     * @param drawableRes 进度条资源
     * @param title     标题
     * @param content   消息提示
     * @param textColor 字体颜色
     * @param bgColor   对话框背景色
     */
    public LoadingDialog(Context context, int drawableRes, String title, String content, int textColor, int bgColor) {
        super(context);

        this.mDrawableRes = drawableRes;
        this.mTitle = title;
        this.mContent = content;
        this.mTextColor = textColor;
        this.mBgColor = bgColor;

        this.mTextSizeInSp = Integer.MIN_VALUE;
        this.mLeftPadding = Integer.MIN_VALUE;
        this.mTopPadding = Integer.MIN_VALUE;
        this.mRightPadding = Integer.MIN_VALUE;
        this.mButtomPadding = Integer.MIN_VALUE;
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the window title bar; this must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getWindow().getContext();

        LinearLayout ll = new LinearLayout(context);
        ll.setGravity(Gravity.CENTER);
        ll.setOrientation(LinearLayout.VERTICAL);

        mTitleTv = new TextView(context);
        mTitleTv.setText(mTitle);
        mTitleTv.setGravity(Gravity.CENTER);
        ll.addView(mTitleTv);

        mContentTv = new TextView(context);
        mContentTv.setText(mContent);
        mContentTv.setGravity(Gravity.CENTER);
        ll.addView(mContentTv);

        // This drawable ends up in the bottom slot of the content view, so it appears below the
        // content text.
        Drawable drawable = ContextCompat.getDrawable(context, mDrawableRes);
        // 这里必须要加上设置bounds的代码，要不然图片不会显示
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
 
        // 设置图片对象
        mContentTv.setCompoundDrawables(null, null, null, drawable);
        // Index 3 is the bottom slot of the left, top, right, bottom array, which is the slot
        // filled just above.
        mAnimation = (AnimationDrawable)mContentTv.getCompoundDrawables()[3];

        // Any value of zero or less, including the sentinel, becomes 30 dp on the left and right
        // sides and 10 dp on the top and bottom.
        if (mLeftPadding <= 0) mLeftPadding = 30;
        if (mTopPadding <= 0) mTopPadding = 10;
        if (mRightPadding <= 0) mRightPadding = 30;
        if (mButtomPadding <= 0) mButtomPadding = 10;
        // Converts dp to pixels by screen density; for example, 30 dp at density 2.0 gives 60 px,
        // and the int cast drops any fraction.
        mLeftPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mLeftPadding, context.getResources().getDisplayMetrics());
        mTopPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mTopPadding, context.getResources().getDisplayMetrics());
        mRightPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mRightPadding, context.getResources().getDisplayMetrics());
        mButtomPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mButtomPadding, context.getResources().getDisplayMetrics());
        ll.setPadding(mLeftPadding, mTopPadding, mRightPadding, mButtomPadding);

        // Only a positive size is applied, and it goes to both lines alike.
        if (mTextSizeInSp > 0) {
            mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSizeInSp);
            mContentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSizeInSp);
        }
        // Text colour has no unset value and is always applied, while the background is skipped
        // for the sentinel.
        mTitleTv.setTextColor(mTextColor);
        mContentTv.setTextColor(mTextColor);
        if (mBgColor != Integer.MIN_VALUE) {
            ll.setBackgroundColor(mBgColor);
        }

        setContentView(ll);
    }

    /**
     * 设置字体大小
     */
    public LoadingDialog setTextSize(int sp) {
        // Read only in onCreate, so the size has an effect only if set before the first show.
        this.mTextSizeInSp = sp;
        return this;
    }

    /**
     * 设置字体颜色
     */
    public LoadingDialog setTextColor(int color) {
        // Like the other style setters, the colour only takes effect if set before the view is
        // built.
        this.mTextColor = color;
        return this;
    }

    /**
     * 设置对话框背景色
     */
    public LoadingDialog setBackgroundColor(int color) {
        this.mBgColor = color;
        return this;
    }

    /**
     * 设置标题
     */
    public LoadingDialog setTitleText(String msg) {
        // Before onCreate this does nothing, and the text is not kept for later.
        if (mTitleTv != null) {
            mTitleTv.setText(msg);
        }
        return this;
    }

    /**
     * 设置标题
     */
    public LoadingDialog setTitleText(int resid) {
        if (mTitleTv != null) {
            // The resource id is resolved through the dialog's context at call time.
            mTitleTv.setText(getContext().getResources().getString(resid));
        }
        return this;
    }

    /**
     * 设置内容
     */
    public LoadingDialog setContentText(String msg) {
        if (mContentTv != null) {
            mContentTv.setText(msg);
        }
        return this;
    }

    /**
     * 设置内容
     */
    public LoadingDialog setContentText(int resid) {
        if (mContentTv != null) {
            mContentTv.setText(getContext().getResources().getString(resid));
        }
        return this;
    }

    /**
     * 设置更新进度
     */
    public LoadingDialog setUpdatePercent(int percent, boolean showPercent) {
        if (mContentTv != null) {
            // With showPercent false nothing changes; otherwise the percent is appended to the
            // original content, so content Loading with 45 shows Loading(45%).
            if (showPercent) {
                mContentTv.setText(mContent + "(" + percent + "%)");
            }
        }

        return this;
    }

    /**
     * 设置Padding值
     */
    public LoadingDialog setPadding(int left, int top, int right, int buttom) {
        // Values are in dp; any side still zero or less when onCreate runs gets its default.
        this.mLeftPadding = left;
        this.mTopPadding = top;
        this.mRightPadding = right;
        this.mButtomPadding = buttom;

        return this;
    }

    @Override
    public void show() {
        // On first use super.show builds the view through onCreate, which sets mAnimation before
        // it is started here.
        super.show();
        mAnimation.start(); // 播放帧动画
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The null check covers dismiss on a dialog that was never shown.
        if (mAnimation != null) {
            mAnimation.stop(); // 停止帧动画
        }
    }
}
