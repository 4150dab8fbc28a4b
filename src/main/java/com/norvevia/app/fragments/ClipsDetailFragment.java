/*
 * Abstract base for a clip browsing screen: a pull-to-refresh list plus a two-position switch that
 * shows either a date bar or a video/image radio pair. User actions go to abstract hooks. The host
 * pushes data back through setListAdapter, setCalendarText, showEmptyView and the pull-refresh
 * setters. The switch and radio choices live in mCurrentToggleIndex and mCurrentRadioIndex; they
 * are saved in the instance state, restored in onViewCreated and applied to the widgets at the end
 * of initialView. Setters called before the view exists either store their value or do nothing.
 */
package com.norvevia.app.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.govideo.govideo.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvevia.ui.BaseToggleSwitch;
import com.norvevia.ui.ToggleSwitch;
import com.norvevia.ui.TranslateAnimation;

public abstract class ClipsDetailFragment extends Fragment {
    private static final String TAG = ClipsDetailFragment.class
            .getSimpleName();
    private static final boolean DEBUG = true;

    /**
     * Bundle keys for the two indices, written in onSaveInstanceState and read back in
     * getBundleExtra.
     */
    public static final String TOGGLE_INDEX_TAG = "toggle_index";
    public static final String RADIO_INDEX_TAG = "radio_index";
    /**
     * Set as the inner ListView's content description so the list can be found by that text.
     */
    public static final String LIST_VIEW_DESCRIPTION = "ClipsDetailFragmentListView";
    /**
     * Duration in milliseconds, used together with LAYOUT_HEIGHT as the offset when setupAnimation
     * builds the hide and show animations.
     */
    private static final int ANIMATION_DURATION = 100;
    private static final int LAYOUT_HEIGHT = 150;
    private static final int ANIMATIONS_MIN_DELAY = 1200;
    private PullToRefreshListView mShowList;
    private TextView mEmptyTv;
    private String emptyText;
    /**
     * Keeps an adapter set before the view exists, so initialView can attach it; null until
     * setListAdapter runs.
     */
    private BaseAdapter mAdapter = null;
    private RadioButton mVideoRt;
    private RadioButton mImageRt;
    private ImageView mImageIv;
    private ImageView mVideoIv;
    private TextView mDateTv;
    private ToggleSwitch mSwitch;
    private RadioGroup mOptionGroup;
    private LinearLayout mCalendarLayout;
    private View mEmptyView;
    /**
     * Last text given to setCalendarText; initialView applies it to mDateTv whenever the view is
     * built.
     */
    private String mCalendarTitle = null;
    /**
     * Set from the clicked radio button's tag. updateRadioView unchecks the image button for 0 and
     * the video button for 1.
     */
    private int mCurrentRadioIndex = 0;
    /**
     * 0 shows the calendar bar and 1 shows the radio group; other values leave both visibilities
     * unchanged.
     */
    private int mCurrentToggleIndex = 0;
    private View mAnimation;
    private boolean mallLayoutHasHide = false;
    private long lastDelayTime;
    private TranslateAnimation hideAnimation, showAnimation;
    /**
     * True between the start and end callbacks of either animation; animationListener sets it.
     */
    private boolean isAnimationPlaying = false;
    /**
     * Never reset here; showEmptyView ignores calls until this becomes true.
     */
    private boolean mIsViewCreated = false;

    /**
     * For radio clicks, and for switch positions 0 and 1, the matching index field is updated
     * before the hook runs, so the getters already return the new value inside it.
     */
    protected abstract void onClickEmptyViewAction();
    protected abstract void onListItemClick(int position);
    protected abstract void onPullDownRefreshAction();
    protected abstract void onPullUpRefreshAction();
    protected abstract void onClickRadioOptionAction(int Index);
    protected abstract void onClickSwitchAction(int Index);
    protected abstract void onClickCalendarAction();

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater,
                                       @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_clips_detail,
                container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mIsViewCreated = true;
        // Restores the indices before initialView, whose final updateToggleView and
        // updateRadioView calls push them onto the switch and radio buttons.
        getBundleExtra(savedInstanceState);
        initialView(view);
        // Must follow initialView because mShowList is only assigned there; getRefreshableView
        // returns the inner ListView.
        mShowList.getRefreshableView().setContentDescription(LIST_VIEW_DESCRIPTION);

    }

    /**
     * With no saved state both indices keep their current values, which are 0 on a new instance.
     */
    private void getBundleExtra(Bundle savedInstance) {
        if (savedInstance != null) {
            mCurrentToggleIndex = savedInstance.getInt(TOGGLE_INDEX_TAG);
            mCurrentRadioIndex = savedInstance.getInt(RADIO_INDEX_TAG);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(TOGGLE_INDEX_TAG, mCurrentToggleIndex);
        outState.putInt(RADIO_INDEX_TAG, mCurrentRadioIndex);
        super.onSaveInstanceState(outState);
    }

    /**
     * Looks up and wires every control, then applies the stored indices. The public update methods
     * and showEmptyView's lookups use these fields without null checks, so this must have run
     * before they are called.
     */
    public void initialView(View rootView) {
        // ToggleSwitch
        mSwitch = (ToggleSwitch) rootView
                .findViewById(R.id.fragment_clips_detail_switch_toggleswitch);
        // Uses the same visibility rules as updateToggleView, but the hook is told about every
        // position, including ones other than 0 and 1.
        mSwitch.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {

            @Override
            public void onToggleSwitchChangeListener(int position,
                                                     boolean isChecked) {
                switch (position) {
                    case 0:
                        // Calendar is open
                        mCurrentToggleIndex = 0;
                        mOptionGroup.setVisibility(View.INVISIBLE);
                        mCalendarLayout.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        // Type is open
                        mCurrentToggleIndex = 1;
                        mOptionGroup.setVisibility(View.VISIBLE);
                        mCalendarLayout.setVisibility(View.INVISIBLE);
                        break;
                }
                onClickSwitchAction(position);
                Log.d(TAG, "onClickSwitchAction position = " + position);
            }

        });
        // Calendar
        mCalendarLayout = (LinearLayout) rootView
                .findViewById(R.id.fragment_clips_detail_calendar_layout);
        mCalendarLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickCalendarAction();
            }
        });
        mDateTv = (TextView) rootView
                .findViewById(R.id.fragment_clips_detail_date_textview);
        mDateTv.setText(mCalendarTitle);
        // RadioOption
        mOptionGroup = (RadioGroup) rootView
                .findViewById(R.id.fragment_clips_detail_toolset_layout);
        // A starting default only; updateToggleView at the end of this method sets the final
        // visibility from mCurrentToggleIndex.
        mOptionGroup.setVisibility(View.INVISIBLE);

        mVideoIv = (ImageView) rootView
                .findViewById(R.id.fragment_clips_detail_video);
        // Icon taps go through the radio button's own click listener, so both paths share one
        // check and one callback.
        mVideoIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mVideoRt.performClick();
            }
        });
        mVideoRt = (RadioButton) rootView
                .findViewById(R.id.fragment_clips_detail_video_radiobutton);
        mVideoRt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Acts only when the other option is checked, so tapping the option already chosen
                // changes nothing and calls no hook. Example: image is checked and the user taps
                // video; image is unchecked, the index becomes video's tag value and
                // onClickRadioOptionAction receives it.
                if (mImageRt.isChecked()) {
                    mImageRt.setChecked(false);
                    mCurrentRadioIndex = getIndexByTag(v);
                    onClickRadioOptionAction(mCurrentRadioIndex);
                    Log.d(TAG, "onClickRadioOptionAction position = " + mCurrentRadioIndex);
                }
            }
        });

        mImageIv = (ImageView) rootView
                .findViewById(R.id.fragment_clips_detail_image);
        mImageIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mImageRt.performClick();
            }
        });
        mImageRt = (RadioButton) rootView
                .findViewById(R.id.fragment_clips_detail_image_radiobutton);
        mImageRt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same as the video handler with the two buttons swapped.
                if (mVideoRt.isChecked()) {
                    mVideoRt.setChecked(false);
                    mCurrentRadioIndex = getIndexByTag(v);
                    onClickRadioOptionAction(mCurrentRadioIndex);
                    Log.d(TAG, "onClickRadioOptionAction position = " + mCurrentRadioIndex);
                }
            }
        });

        // ListView
        mEmptyView = rootView.findViewById(android.R.id.empty);
        mEmptyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickEmptyViewAction();
            }
        });
        mEmptyTv = (TextView) rootView.findViewById(R.id.camera_empty_text);

        mShowList = (PullToRefreshListView) rootView
                .findViewById(R.id.fragment_clips_detail_record_listview);
        Log.e(TAG, "id = " + mShowList.getRefreshableView().getId());
        // mAdapter may still be null here; setListAdapter attaches one later.
        mShowList.setAdapter(mAdapter);
        // The empty view is shown by the list while its adapter has no items; showEmptyView
        // changes only its text and image.
        mShowList.setEmptyView(mEmptyView);
        setupPullToRefreshListViewListener();
        mAnimation = rootView.findViewById(R.id.for_animation);
        setupAnimation();
        // Runs last because both updates touch widgets that are looked up above.
        updateToggleView();
        updateRadioView();
    }

    /**
     * After setting visibility, the switch is moved to the same position so the widget and the
     * field agree.
     */
    private void updateToggleView() {
        if (mCurrentToggleIndex == 0) {
            // Calendar is open
            mOptionGroup.setVisibility(View.INVISIBLE);
            mCalendarLayout.setVisibility(View.VISIBLE);
        } else if (mCurrentToggleIndex == 1) {
            // Type is open
            mOptionGroup.setVisibility(View.VISIBLE);
            mCalendarLayout.setVisibility(View.INVISIBLE);
        }
        mSwitch.setCheckedTogglePosition(mCurrentToggleIndex);
    }

    /**
     * Entry point for the host; the views must already exist.
     */
    public void updateToggleView(int toggleIndex) {
        mCurrentToggleIndex = toggleIndex;
        updateToggleView();
    }

    /**
     * Only unchecks the other button and never checks the chosen one; values other than 0 or 1
     * change nothing.
     */
    private void updateRadioView() {
        if (mCurrentRadioIndex == 0) {
            mImageRt.setChecked(false);
        } else if (mCurrentRadioIndex == 1) {
            mVideoRt.setChecked(false);
        }
    }

    public void updateRadioView(int radioIndex) {
        mCurrentRadioIndex = radioIndex;
        updateRadioView();
    }

    private void setupPullToRefreshListViewListener() {
        mShowList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // A tap on the first clip row arrives as position 1 and reaches onListItemClick as 0;
            // a tap on the header itself would give -1.
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // the pull-to-refresh header occupies position 0
                onListItemClick(position - 1);
            }

        });

        // OnRefreshListener2 keeps the two pull directions apart; which ones can fire depends on
        // the mode set through setPullRefreshMode.
        mShowList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.e(TAG, "onPullDownToRefresh");
                onPullDownRefreshAction();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.e(TAG, "onPullUpToRefresh");
                onPullUpRefreshAction();
            }
        });

        // Only logs; no hook is called when the last item scrolls into view.
        mShowList
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

                    @Override
                    public void onLastItemVisible() {
                        Log.e(TAG, "onLastItemVisible");
                    }
                });
    }

    /**
     * hide uses (0, 0, 0, -LAYOUT_HEIGHT) and show uses the same values with the last two swapped.
     * Both last ANIMATION_DURATION ms with deceleration and share one listener.
     */
    private void setupAnimation() {
        // Initial animations
        hideAnimation = new TranslateAnimation(0, 0, 0, -LAYOUT_HEIGHT);
        hideAnimation.setDuration(ANIMATION_DURATION);
        hideAnimation.setInterpolator(new DecelerateInterpolator());
        showAnimation = new TranslateAnimation(0, 0, -LAYOUT_HEIGHT, 0);
        showAnimation.setDuration(ANIMATION_DURATION);
        showAnimation.setInterpolator(new DecelerateInterpolator());
        showAnimation.setAnimationListener(animationListener);
        hideAnimation.setAnimationListener(animationListener);
    }

    /**
     * Shared by both animations, so isAnimationPlaying reflects whichever one is running.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            isAnimationPlaying = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            isAnimationPlaying = false;
        }
    };

    /**
     * Stores the adapter for the next initialView and, if the list already exists, sets it on the
     * inner ListView at once.
     */
    public void setListAdapter(BaseAdapter adapter) {
        this.mAdapter = adapter;
        if (mShowList != null) {
            mShowList.getRefreshableView().setAdapter(adapter);
        }
    }

    /**
     * The view's tag must be a String holding a decimal integer. Integer.valueOf throws
     * NumberFormatException otherwise, and a tag that is not a String fails the cast.
     */
    private int getIndexByTag(View v) {
        int index = Integer.valueOf((String) v.getTag());
        return index;
    }

    public int getCurrentRadioIndex() {
        return mCurrentRadioIndex;
    }

    public int getCurrentToggleIndex() {
        return mCurrentToggleIndex;
    }

    /**
     * Stores the text so a later initialView shows it, and updates the label now if it exists.
     */
    public void setCalendarText(String text) {
        this.mCalendarTitle = text;
        if (mDateTv != null) {
            mDateTv.setText(text);
        }
    }

    public ListAdapter getListAdapter() {
        return mAdapter == null ? null : mAdapter;
    }

    public void setCameraEmptyText(String emptyText) {
        this.emptyText = emptyText;
        if (mEmptyTv != null) {
            mEmptyTv.setText(emptyText);
        }
    }

    /**
     * This method and the two below pass the call on to the pull-to-refresh view and do nothing
     * before the view is built. This one ends a refresh started by a pull or by setRefreshing.
     */
    public void pullRefreshFinish() {
        if (mShowList != null) {
            mShowList.onRefreshComplete();
        }
    }

    public void setPullRefreshMode(PullToRefreshBase.Mode mode) {
        if (mShowList != null) {
            mShowList.setMode(mode);
        }
    }

    public void setRefreshing() {
        if (mShowList != null) {
            mShowList.setRefreshing();
        }
    }

    /**
     * Has no effect until onViewCreated has started. After that it edits the list's empty view in
     * place: false clears the text and image background, true restores the has_no_clips text and
     * the nocontent picture.
     */
    public void showEmptyView(boolean visible) {
        if(mIsViewCreated) {
            TextView cameraEmptyTextView = (TextView) mShowList.getEmptyView().findViewById(R.id.camera_empty_text);
            ImageView cameraEmptyImageView = (ImageView) mShowList.getEmptyView().findViewById(R.id.camera_empty_image);

            if (visible == false) {
                cameraEmptyTextView.setText("");
                cameraEmptyImageView.setBackground(null);
            } else {
                cameraEmptyTextView.setText(R.string.has_no_clips);
                cameraEmptyImageView.setBackground(
                        getResources().getDrawable(R.drawable.nocontent));
            }
        }

    }
}
