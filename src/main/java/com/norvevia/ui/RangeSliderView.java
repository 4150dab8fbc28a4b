/*
 * Draws five evenly spaced stops and keeps the picked one as a zero-based index in mSelected,
 * shown to the user as 1 to 5. Drawing and touch both place stops through stopX, so a touch maps
 * onto the stops as they are drawn at the current width. A touch updates the index and redraws,
 * and performClick fires once the finger lifts.
 */
package com.norvevia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A discrete slider over the levels 1 to 5 (the camera's PIR sensitivity range): a line with one
 * numbered stop per level; the picked stop is a large accent circle, the others are small and grey.
 * Touching or dragging along the line picks the nearest stop.
 */
public class RangeSliderView extends View {
    private static final int RANGE_COUNT = 5;
    private static final int COLOR_ACCENT = Color.rgb(0x1E, 0x88, 0xE5);
    private static final int COLOR_IDLE = Color.rgb(0xBD, 0xBD, 0xBD);

    private int mSelected;
    private final float mDensity;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        mPaint.setStrokeWidth(3 * mDensity);
        setMinimumHeight((int) (64 * mDensity));
    }

    private float stopX(int index) {
        float margin = 16 * mDensity;
        // Stops sit 16 dp in from each edge and split the remaining width evenly; at a width of
        // 400 px and density 1 the step is 368 / 4 = 92, giving stops at 16, 108, 200, 292 and
        // 384.
        return margin + index * (getWidth() - 2 * margin) / (RANGE_COUNT - 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With wrap_content the height becomes the 64 dp minimum set in the constructor.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 3f;
        mPaint.setColor(COLOR_IDLE);
        canvas.drawLine(stopX(0), y, stopX(RANGE_COUNT - 1), y, mPaint);
        for (int i = 0; i < RANGE_COUNT; i++) {
            boolean selected = i == mSelected;
            mPaint.setColor(selected ? COLOR_ACCENT : COLOR_IDLE);
            canvas.drawCircle(stopX(i), y, (selected ? 10 : 5) * mDensity, mPaint);
            mPaint.setColor(selected ? COLOR_ACCENT : Color.DKGRAY);
            canvas.drawText(String.valueOf(i + 1), stopX(i), getHeight() * 0.85f, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float step = (stopX(1) - stopX(0));
        // Counts whole steps from the first stop, rounded, then clamps to 0..4 so touches beyond
        // either end pick that end stop; with the stops above, x = 150 gives 134 / 92 ≈ 1.46, so
        // index 1, shown as 2.
        mSelected = Math.max(0, Math.min(RANGE_COUNT - 1, Math.round((event.getX() - stopX(0)) / step)));
        invalidate();
        if (event.getAction() == MotionEvent.ACTION_UP) performClick();
        return true;
    }
}
