/*
 * Draws one rounded cell of equal width per label across the view and keeps a single checked
 * index. It measures to at least 36dp high and 90dp per label wide. A finger released over a cell
 * maps its x to a cell index and checks it through setCheckedTogglePosition, which redraws and
 * notifies the listener. Subclasses supply the labels through the constructor.
 */
package com.norvevia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of labelled positions of which one is checked: the checked one is filled with the accent
 * colour and has white text, the others have accent text on white. Tapping a position checks it.
 */
public abstract class BaseToggleSwitch extends View {

    public interface OnToggleSwitchChangeListener {
        void onToggleSwitchChangeListener(int position, boolean isChecked);
    }

    private static final int COLOR_ACCENT = Color.rgb(0x1E, 0x88, 0xE5);

    private final CharSequence[] mLabels;
    /**
     * -1 means nothing is checked, so at first every cell is drawn as an outline.
     */
    private int mCheckedPosition = -1;
    private OnToggleSwitchChangeListener mListener;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    protected BaseToggleSwitch(Context context, AttributeSet attrs, CharSequence[] labels) {
        super(context, attrs);
        mLabels = labels;
        float density = getResources().getDisplayMetrics().density;
        // 15sp is converted to pixels, so the label size follows the user's font scale.
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // One dp stroke; onDraw insets the cells by half of it so the outlines are not clipped at
        // the edges.
        mShapePaint.setStrokeWidth(density);
        mShapePaint.setColor(COLOR_ACCENT);
        setMinimumHeight((int) (36 * density));
        // For example, two labels on a density-2 screen ask for at least 360 px of width and 72 px
        // of height.
        setMinimumWidth((int) (mLabels.length * 90 * density));
    }

    public void setOnToggleSwitchChangeListener(OnToggleSwitchChangeListener listener) {
        mListener = listener;
    }

    /** Checks the position and always tells the listener, also when it was checked already. */
    public void setCheckedTogglePosition(int position) {
        mCheckedPosition = position;
        invalidate();
        if (mListener != null) mListener.onToggleSwitchChangeListener(position, true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = mShapePaint.getStrokeWidth() / 2;
        // The width left after a half-stroke inset at each end, split evenly; for example, a 362
        // px view with a 2 px stroke and 2 labels gives (362 - 2) / 2 = 180 px per cell.
        float width = (getWidth() - 2 * half) / mLabels.length;
        float corner = getHeight() / 4f;
        // ascent is negative, so subtracting the mean of ascent and descent puts the baseline
        // where the text sits centred vertically.
        float textY = getHeight() / 2f - (mTextPaint.ascent() + mTextPaint.descent()) / 2;
        for (int i = 0; i < mLabels.length; i++) {
            mRect.set(half + i * width, half, half + (i + 1) * width, getHeight() - half);
            boolean checked = i == mCheckedPosition;
            mShapePaint.setStyle(checked ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawRoundRect(mRect, corner, corner, mShapePaint);
            mTextPaint.setColor(checked ? Color.WHITE : COLOR_ACCENT);
            if (mLabels[i] != null) canvas.drawText(mLabels[i].toString(), mRect.centerX(), textY, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Maps x to a cell in proportion; for example, a 360 px width, 3 labels and x = 250
            // give (int) (750 / 360) = 2. A release at or past the right edge gives an index of at
            // least the label count, which the check below drops.
            int position = (int) (event.getX() * mLabels.length / getWidth());
            // Tapping the cell that is already checked does not notify again, unlike a direct call
            // to setCheckedTogglePosition.
            if (position >= 0 && position < mLabels.length && position != mCheckedPosition) {
                setCheckedTogglePosition(position);
            }
            // Runs on every release, even when the checked cell did not change.
            performClick();
        }
        // Taking every event while enabled keeps the gesture coming to this view, so ACTION_UP
        // arrives here.
        return true;
    }
}
