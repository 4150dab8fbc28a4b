/*
 * Session toolbar with buttons for close, snapshot, record, speaker, render color and microphone,
 * each forwarding its tap to an abstract hook in the subclass. The record, speaker and microphone
 * buttons keep an on/off state in the view's selected flag, flip it on each tap and pass the new
 * state on. showToolbar slides the bar in from below or out downward over 500 ms using two shared
 * TranslateAnimation objects. Their listeners make the bar visible when sliding in starts and GONE
 * when sliding out ends. The getters and speaker setters work on the views only after onCreateView
 * has run.
 */
package com.norvevia.app.fragments.session;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.govideo.govideo.R;

public abstract class SessionToolBarFragment extends Fragment {

    private static final boolean DEBUG = true;
    private static final String TAG = SessionToolBarFragment.class.getSimpleName();

    private TextView tvCountTime;
    private ImageButton mMicrophoneButton = null;
    private ImageButton mSpeakerBtn = null;
    /**
     * Read only when the view is created, so the speaker button starts in this state, which is
     * unselected.
     */
    private boolean mIsSpeakerButtonSelected = false;

    private LinearLayout lyContainer = null;
    private LinearLayout lyToolBar = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_session_toolbar, container, false);

        tvCountTime = (TextView) rootView.findViewById(R.id.session_recordTimeTv);

        View closedBt = rootView.findViewById(R.id.session_closeBellBt);
        closedBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickClosed();
            }
        });

        View snapshotBt = rootView.findViewById(R.id.session_takeSnapShotBt);
        snapshotBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSnapshot();
            }
        });

        View recordBt = rootView.findViewById(R.id.session_recordVideoBt);
        recordBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is the inverse of the current selected flag. It is stored on the
                // view first, so the next tap toggles back.
                boolean recording = !v.isSelected();
                v.setSelected(recording);
                onClickRecord(recording);
            }
        });

        mSpeakerBtn = (ImageButton) rootView.findViewById(R.id.session_openSpeakerBt);
        mSpeakerBtn.setSelected(mIsSpeakerButtonSelected);
        mSpeakerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the state after the flip, so true means the button has just become
                // selected.
                v.setSelected(!v.isSelected());
                onClickSpeaker(v.isSelected());
            }
        });

        // The render-color button reports through onClickFlip and keeps no selected state.
        View renderColorBt = rootView.findViewById(R.id.session_renderColorBt);
        renderColorBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickFlip();
            }
        });

        mMicrophoneButton = (ImageButton) rootView.findViewById(R.id.session_openMicroPhoneBt);
        mMicrophoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                onClickMicrophone(v.isSelected());
            }
        });

        // tool bar container
        lyContainer = (LinearLayout) rootView.findViewById(R.id.session_toolbar_container);

        // tool bar
        lyToolBar = (LinearLayout) rootView.findViewById(R.id.session_toolbar);

        return rootView;
    }

    protected abstract void onClickSnapshot();
    protected abstract void onClickRecord(boolean selected);
    protected abstract void onClickSpeaker(boolean selected);
    protected abstract void onClickFlip();
    protected abstract void onClickClosed();
    protected abstract void onClickMicrophone(boolean selected);

    /**
     * These getters return null until onCreateView has assigned the views.
     */
    protected TextView getVideoRecordingCounterTextView() {
        return tvCountTime;
    }

    protected View getMicrophoneButton() {

        return mMicrophoneButton;
    }

    protected View getToolbarContainer() {
        return lyContainer;
    }

    protected View getToolbar() {
        return lyToolBar;
    }

    /**
     * Moves the view from its own position down by 100% of its own height. It is created once per
     * fragment and reconfigured on every showToolbar call.
     */
    private Animation showDownAnimation = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);

    /**
     * Starts one full view height below the resting place and ends at 0, so the bar rises into
     * place.
     */
    private Animation showUpAnimation = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
            Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);

    protected void showToolbar(boolean show) {

        if (show) {
            showUpAnimation.setDuration(500);
            // fillAfter with fill enabled keeps the end position after the animation instead of
            // snapping back to the start.
            showUpAnimation.setFillAfter(true);
            showUpAnimation.setFillEnabled(true);
            showUpAnimation.setAnimationListener(showUpAnimationListener);
            getToolbar().startAnimation(showUpAnimation);
        } else {
            showDownAnimation.setDuration(500);
            showDownAnimation.setFillAfter(true);
            showDownAnimation.setFillEnabled(true);
            showDownAnimation.setAnimationListener(showDownAnimationListener);
            getToolbar().startAnimation(showDownAnimation);
        }
    }

    private Animation.AnimationListener showDownAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) { }

        @Override
        public void onAnimationRepeat(Animation animation) { }

        @Override
        public void onAnimationEnd(Animation animation) {
            // GONE at the end removes the bar from layout. Until then, fillAfter holds it at the
            // lowered position.
            getToolbar().setVisibility(View.GONE);
        }
    };

    private Animation.AnimationListener showUpAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            // Visibility is set as the slide starts, since a GONE bar would not show the rising
            // motion.
            getToolbar().setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) { }

        @Override
        public void onAnimationEnd(Animation animation) { }
    };

    protected View getSpeakerButton() {
        return mSpeakerBtn;
    }

    /**
     * The speaker setters need onCreateView to have run, because mSpeakerBtn is null before that.
     */
    protected void setSpeakerBtnState(boolean selected) {
        mSpeakerBtn.setSelected(selected);
    }

    protected void setSpeakerBtnDisableOrEnable(boolean enable) {
        mSpeakerBtn.setEnabled(enable);
    }

    /**
     * The int is widened to the float that View.setAlpha takes, where 1 means fully opaque and 0
     * transparent.
     */
    protected void setSpeakerBtnAlpha(int alphaValue) {
        mSpeakerBtn.setAlpha(alphaValue);
    }
}
