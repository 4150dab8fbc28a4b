package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for the pull-to-refresh library's list (com.handmark.pulltorefresh), which no registry
 * serves: a ListView with one header row (so item positions count it) under the refreshing
 * indicator. Tells the OnLastItemVisibleListener when the last row scrolls into sight.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private View mEmptyView;
    private OnLastItemVisibleListener mLastItemVisibleListener;
    private boolean mLastItemVisible;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        ListView listView = new ListView(context);
        // An empty header row, where the indicator would be; it counts in item positions.
        listView.addHeaderView(new View(context), null, false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean visible = totalItemCount > 1 && firstVisibleItem + visibleItemCount >= totalItemCount;
                if (visible && !mLastItemVisible && mLastItemVisibleListener != null) {
                    mLastItemVisibleListener.onLastItemVisible();
                }
                mLastItemVisible = visible;
            }
        });
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        return list.getVisibility() != View.VISIBLE || list.getChildCount() == 0
                || list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        int count = list.getChildCount();
        return count > 0 && list.getLastVisiblePosition() == list.getCount() - 1
                && list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    /**
     * The view shows in the list's place while the list is empty; it is moved in here so that
     * pulling on it refreshes too.
     */
    public void setEmptyView(View emptyView) {
        if (emptyView.getParent() != this) {
            if (emptyView.getParent() != null) {
                ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            }
            addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
        mEmptyView = emptyView;
        getRefreshableView().setEmptyView(emptyView);
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mLastItemVisibleListener = listener;
    }
}
