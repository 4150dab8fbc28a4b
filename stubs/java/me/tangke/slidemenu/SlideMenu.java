/*
 * Keeps one horizontal offset of the content, from 0 (closed) to the primary menu's measured
 * width, and drives everything from it: setOffset clamps it, shows or hides the menu, lays the
 * content out again at that x and reports the offset as a fraction of the menu width to the
 * listener. open, close and the end of a drag all go through moveTo, which either jumps or runs a
 * 250 ms animator, reporting STATE_SCROLL and then the state of the target; setState tells the
 * listener only on a change. A touch is taken over when it lands on the content while the menu
 * shows, or when it moves mostly sideways past the touch slop from the content or with the menu
 * showing; on release the content snaps open past half the menu width and closes otherwise. Until
 * the menu has been measured its width is 0, so open leaves the content closed.
 */
package me.tangke.slidemenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Stand-in for the slide menu library (me.tangke.slidemenu), which no registry serves: a layout
 * with a content view over a primary menu on its left (the app has no secondary menu). The content
 * slides right to show the menu, by open/close or by dragging it; a tap on the content while the
 * menu shows closes it. Each child's role comes from the layout_role attribute on its root
 * (R.styleable.SlideMenu_Layout).
 */
public class SlideMenu extends ViewGroup {
    public static final int STATE_CLOSE = 1 << 0;
    public static final int STATE_OPEN_LEFT = 1 << 1;
    public static final int STATE_DRAG = 1 << 3;
    public static final int STATE_SCROLL = 1 << 4;

    public interface OnSlideStateChangeListener {
        void onSlideStateChange(int slideState);

        void onSlideOffsetChange(float offsetPercent);
    }

    private static final int ANIMATION_MILLIS = 250;

    private View mContent;
    private View mPrimaryMenu;
    private int mOffset;
    private int mState = STATE_CLOSE;
    private OnSlideStateChangeListener mListener;
    private float mShadowWidth;
    private Drawable mShadowDrawable;
    private ValueAnimator mAnimator;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mDownOffset;
    private boolean mDragging;

    public SlideMenu(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    public void setOnSlideStateChangeListener(OnSlideStateChangeListener listener) {
        mListener = listener;
    }

    public void setPrimaryShadowWidth(float width) {
        mShadowWidth = width;
        invalidate();
    }

    public void setPrimaryShadowDrawable(Drawable drawable) {
        mShadowDrawable = drawable;
        invalidate();
    }

    /**
     * Shows the primary menu; isSlideLeft (the secondary menu) is always false, as the app has
     * only the primary one.
     */
    public void open(boolean isSlideLeft, boolean isAnimated) {
        moveTo(width(mPrimaryMenu), isAnimated);
    }

    public void close(boolean isAnimated) {
        moveTo(0, isAnimated);
    }

    private static int width(View menu) {
        return menu == null ? 0 : menu.getMeasuredWidth();
    }

    private void moveTo(int offset, boolean isAnimated) {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        if (!isAnimated || offset == mOffset) {
            setOffset(offset);
            setState(stateAt(offset));
            return;
        }
        final int target = offset;
        mAnimator = ValueAnimator.ofInt(mOffset, target).setDuration(ANIMATION_MILLIS);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
                if (animation.getAnimatedFraction() >= 1f) {
                    mAnimator = null;
                    setState(stateAt(target));
                }
            }
        });
        setState(STATE_SCROLL);
        mAnimator.start();
    }

    private int stateAt(int offset) {
        return offset > 0 ? STATE_OPEN_LEFT : STATE_CLOSE;
    }

    private void setState(int state) {
        if (state != mState) {
            mState = state;
            if (mListener != null) mListener.onSlideStateChange(state);
        }
    }

    private void setOffset(int offset) {
        offset = Math.max(0, Math.min(width(mPrimaryMenu), offset));
        if (offset == mOffset) return;
        mOffset = offset;
        updateMenuVisibility();
        requestLayout();
        invalidate();
        if (mListener != null) {
            int menuWidth = width(mPrimaryMenu);
            mListener.onSlideOffsetChange(menuWidth == 0 ? 0f : (float) offset / menuWidth);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (!(params instanceof LayoutParams)) params = generateLayoutParams(params);
        switch (((LayoutParams) params).role) {
            case LayoutParams.ROLE_CONTENT:
                mContent = child;
                index = -1; // drawn over the menus
                break;
            case LayoutParams.ROLE_PRIMARY_MENU:
                mPrimaryMenu = child;
                index = 0;
                break;
            default:
                throw new IllegalArgumentException("SlideMenu child without layout_role");
        }
        super.addView(child, index, params);
        updateMenuVisibility();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        // A menu is at most four fifths wide, so an edge of the content stays in sight to tap.
        int menuMax = width * 4 / 5;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int widthSpec;
            if (child == mContent) {
                widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            } else if (child.getLayoutParams().width >= 0) {
                widthSpec = MeasureSpec.makeMeasureSpec(Math.min(child.getLayoutParams().width, width), MeasureSpec.EXACTLY);
            } else if (child.getLayoutParams().width == LayoutParams.MATCH_PARENT) {
                widthSpec = MeasureSpec.makeMeasureSpec(menuMax, MeasureSpec.EXACTLY);
            } else {
                widthSpec = MeasureSpec.makeMeasureSpec(menuMax, MeasureSpec.AT_MOST);
            }
            child.measure(widthSpec, heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (mPrimaryMenu != null) mPrimaryMenu.layout(0, 0, width(mPrimaryMenu), height);
        if (mContent != null) mContent.layout(mOffset, 0, mOffset + width, height);
    }

    /**
     * The menu shows only while the content is aside.
     */
    private void updateMenuVisibility() {
        if (mPrimaryMenu != null) mPrimaryMenu.setVisibility(mOffset > 0 ? VISIBLE : INVISIBLE);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mShadowDrawable != null && mOffset > 0) {
            mShadowDrawable.setBounds((int) (mOffset - mShadowWidth), 0, mOffset, getHeight());
            mShadowDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownOffset = mOffset;
                mDragging = false;
                // While a menu shows, a touch on the content is ours (drag or tap to close).
                return mOffset != 0 && isOnContent(ev.getX());
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)
                        && (mOffset != 0 || isOnContent(mDownX))) {
                    mDragging = true;
                }
                return mDragging;
            default:
                return false;
        }
    }

    private boolean isOnContent(float x) {
        return mContent != null && x >= mContent.getLeft() && x < mContent.getRight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(dx) > mTouchSlop) mDragging = true;
                if (mDragging) {
                    setState(STATE_DRAG);
                    setOffset(mDownOffset + (int) dx);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mDragging) {
                    close(true); // a tap on the content while a menu shows
                } else if (mOffset > width(mPrimaryMenu) / 2) {
                    open(false, true);
                } else {
                    close(true);
                }
                mDragging = false;
                return true;
            default:
                return true;
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams ? new LayoutParams((LayoutParams) p) : new LayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public static final int ROLE_CONTENT = 0;
        public static final int ROLE_PRIMARY_MENU = 1;

        public int role = -1;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlideMenu_Layout);
            role = a.getInt(R.styleable.SlideMenu_Layout_layout_role, -1);
            a.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof LayoutParams) role = ((LayoutParams) source).role;
        }
    }
}
