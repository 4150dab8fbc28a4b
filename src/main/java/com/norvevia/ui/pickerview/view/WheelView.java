/*
 * Holds the wheel's state as a single pixel offset, mPos, and the centred item, the drawn rows and
 * the listener calls all follow from it through setPos. While the finger drags, touch moves mPos
 * directly. On release, a tap, a fling or a slow drag hands off to an OverScroller, which
 * mScrollStep advances once per animation frame until the wheel settles on a row. In cyclic mode
 * mPos is unbounded and item indexes wrap with floorMod; otherwise setPos clamps it between the
 * first and last rows.
 */
package com.norvevia.ui.pickerview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import com.norvevia.ui.pickerview.adapter.WheelAdapter;
import com.norvevia.ui.pickerview.listener.OnItemSelectedListener;

/**
 * A vertical wheel of the adapter's items. The item on the centre line is the selected one; a
 * drag, a fling or a tap on another row turns the wheel, and the listener hears each new centre
 * item as it passes.
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;
    private static final int COLOR_CENTER = Color.rgb(0x20, 0x20, 0x20);
    private static final int COLOR_OUTER = Color.rgb(0xA0, 0xA0, 0xA0);
    private static final int COLOR_DIVIDER = Color.rgb(0xD0, 0xD0, 0xD0);

    private WheelAdapter mAdapter;
    private OnItemSelectedListener mListener;
    private boolean mCyclic = true;

    /** Scroll position in pixels; item i is centred at i * mItemHeight. */
    private float mPos;
    private int mSelected;
    /**
     * Rows are twice the text size tall, and the default height fits VISIBLE_ITEMS rows.
     */
    private final float mItemHeight;
    private final Paint mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mOuterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDividerPaint = new Paint();

    private final OverScroller mScroller;
    private VelocityTracker mVelocityTracker;
    private float mLastY, mDownY;
    private boolean mDragged;
    private final int mTouchSlop, mMinFling, mMaxFling;

    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                setPos(mScroller.getCurrY());
                postOnAnimation(this);
            } else {
                // A fling ends anywhere: turn on to the nearest row; a snap ends within a pixel.
                float aligned = Math.round(mPos / mItemHeight) * mItemHeight;
                if (Math.abs(aligned - mPos) < 1) setPos(aligned);
                else snap();
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
        mCenterPaint.setTextSize(textSize);
        mCenterPaint.setColor(COLOR_CENTER);
        mCenterPaint.setTextAlign(Paint.Align.CENTER);
        mOuterPaint.setTextSize(textSize * 0.85f);
        mOuterPaint.setColor(COLOR_OUTER);
        mOuterPaint.setTextAlign(Paint.Align.CENTER);
        mDividerPaint.setColor(COLOR_DIVIDER);
        mDividerPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        mItemHeight = textSize * 2;
        mScroller = new OverScroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mMinFling = vc.getScaledMinimumFlingVelocity();
        mMaxFling = vc.getScaledMaximumFlingVelocity();
    }

    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        setCurrentItem(0);
    }

    public WheelAdapter getAdapter() {
        return mAdapter;
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    /** Centres the item without telling the listener. */
    public void setCurrentItem(int index) {
        // Stops any running scroll first, so mScrollStep cannot move the wheel away from the new
        // item.
        mScroller.forceFinished(true);
        mSelected = index;
        mPos = index * mItemHeight;
        invalidate();
    }

    private int count() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private void setPos(float pos) {
        int n = count();
        if (n == 0) return;
        if (!mCyclic) {
            pos = Math.max(0, Math.min(pos, (n - 1) * mItemHeight));
        }
        mPos = pos;
        // Rounding picks the row nearest the centre line, and floorMod wraps negative rows: with
        // 24 items and 80 px rows, a pos of -80 rounds to row -1, which maps to item 23.
        int index = Math.floorMod(Math.round(pos / mItemHeight), n);
        // The listener hears only changes of the centred index, once for each row passed.
        if (index != mSelected) {
            mSelected = index;
            if (mListener != null) mListener.onItemSelected(index);
        }
        invalidate();
    }

    private void scrollBy(float dy) {
        mScroller.forceFinished(true);
        // Animates over 250 ms in whole pixels, which is why mScrollStep accepts a finish within
        // one pixel of a row.
        mScroller.startScroll(0, Math.round(mPos), 0, Math.round(dy), 250);
        postOnAnimation(mScrollStep);
    }

    private void snap() {
        scrollBy(Math.round(mPos / mItemHeight) * mItemHeight - mPos);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (mItemHeight * VISIBLE_ITEMS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = count();
        float centerY = getHeight() / 2f;
        float half = mItemHeight / 2;
        canvas.drawLine(0, centerY - half, getWidth(), centerY - half, mDividerPaint);
        canvas.drawLine(0, centerY + half, getWidth(), centerY + half, mDividerPaint);
        if (n == 0) return;
        // Covers every row that can reach into the view: with a height of 400, rows of 80 and mPos
        // 160, rows -1 to 5 are drawn, and row 2 sits on the centre line.
        int first = (int) Math.floor((mPos - centerY) / mItemHeight);
        int last = (int) Math.ceil((mPos + centerY) / mItemHeight);
        for (int i = first; i <= last; i++) {
            // Outside cyclic mode, rows beyond either end are left blank instead of wrapping.
            if (!mCyclic && (i < 0 || i >= n)) continue;
            float y = centerY + i * mItemHeight - mPos;
            // Only the row within half a row of the centre uses the larger dark paint.
            Paint paint = Math.abs(y - centerY) < half ? mCenterPaint : mOuterPaint;
            String text = String.valueOf(mAdapter.getItem(Math.floorMod(i, n)));
            canvas.drawText(text, getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mLastY = mDownY = event.getY();
                mDragged = false;
                // Stops scrolling parents from taking over the gesture while the wheel is being
                // turned.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement smaller than the touch slop still counts as a tap.
                if (!mDragged && Math.abs(event.getY() - mDownY) > mTouchSlop) mDragged = true;
                // Moving the finger up raises mPos, bringing later items towards the centre.
                if (mDragged) setPos(mPos + mLastY - event.getY());
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Velocity is measured in pixels per second and capped at the system's maximum
                // fling speed.
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFling);
                float velocity = mVelocityTracker.getYVelocity();
                if (!mDragged) {
                    // A tap on a row above or below the centre turns the wheel to it.
                    scrollBy(Math.round((event.getY() - getHeight() / 2f) / mItemHeight) * mItemHeight);
                    performClick();
                } else if (Math.abs(velocity) > mMinFling) {
                    int max = mCyclic ? Integer.MAX_VALUE / 2 : (int) ((count() - 1) * mItemHeight);
                    // The velocity is negated because a downward fling of the finger must lower
                    // mPos; cyclic flings get bounds near half the int range, which in practice
                    // never stop them, while non-cyclic flings stop at the first and last rows.
                    mScroller.fling(0, Math.round(mPos), 0, (int) -velocity, 0, 0, mCyclic ? -max : 0, max);
                    postOnAnimation(mScrollStep);
                } else {
                    snap();
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture still settles on the nearest row.
                snap();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        return true;
    }
}
