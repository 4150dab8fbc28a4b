package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh), which no registry
 * serves: a layout with a refreshing indicator over a scrolling view. Dragged down at its start
 * it refreshes, dragged up at its end it asks for more (as the mode allows), telling the
 * OnRefreshListener2 and showing the indicator until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final T mRefreshableView;
    private final int mTouchSlop;
    private final int mPullDistance;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mRefreshListener;
    private boolean mRefreshing;
    private float mDownY;
    /**
     * The pull that took the gesture: 1 down, -1 up, 0 none yet.
     */
    private int mPull;
    private boolean mPulled;
    private final ProgressBar mIndicator;

    protected PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullDistance = mTouchSlop * 4;
        mIndicator = new ProgressBar(context);
        mIndicator.setVisibility(GONE);
        addView(mIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ((LayoutParams) mIndicator.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        mRefreshableView = createRefreshableView(context);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    protected abstract T createRefreshableView(Context context);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mRefreshListener = listener;
    }

    /**
     * Shows the indicator for a refresh that the app started itself; the listener isn't told.
     */
    public void setRefreshing() {
        mRefreshing = true;
        mIndicator.setVisibility(VISIBLE);
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mIndicator.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return trackPull(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackPull(ev);
        return true;
    }

    /**
     * Takes the gesture once the finger has moved past the touch slop from where the view is ready
     * for that pull (its start for a pull down, its end for a pull up), so that the scrolling view
     * doesn't keep it, and refreshes as soon as the pull is long enough; true from then until the
     * next touch.
     */
    private boolean trackPull(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mPull = 0;
            mPulled = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mPulled && !mRefreshing
                && mMode != Mode.DISABLED) {
            float dy = ev.getY() - mDownY;
            if (mPull == 0 && dy > mTouchSlop && isReadyForPullStart()) {
                mPull = 1;
            } else if (mPull == 0 && mMode == Mode.BOTH && -dy > mTouchSlop && isReadyForPullEnd()) {
                mPull = -1;
            }
            if (mPull != 0 && dy * mPull > mPullDistance) {
                mPulled = true;
                setRefreshing();
                if (mRefreshListener != null) {
                    if (mPull > 0) {
                        mRefreshListener.onPullDownToRefresh(this);
                    } else {
                        mRefreshListener.onPullUpToRefresh(this);
                    }
                }
            }
        }
        return mPull != 0;
    }
}
