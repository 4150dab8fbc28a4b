/*
 * Session video area that inflates a layout with a SurfaceView, a clickable display container and
 * a low-battery icon. It hands the SurfaceView to the subclass once, just before the surface is
 * first drawn. Taps on the container are reported as a show flag that alternates on each tap.
 * showBatteryWarmIcon and hideBatteryWarmIcon change the icon only after onCreateView has set it.
 */
package com.norvevia.app.fragments.session;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.govideo.govideo.R;

public abstract class SessionVideoFragment extends Fragment {

    private static final boolean DEBUG = true;
    private static final String TAG = SessionVideoFragment.class.getSimpleName();

    private ImageView mBatteryWarm = null;
    private RelativeLayout mDisplayLayout = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_session_video, container, false);

        mBatteryWarm = (ImageView) rootView.findViewById(R.id.session_video_lowBatteryIv);

        final SurfaceView sfDisplay = (SurfaceView) rootView.findViewById(R.id.session_video_display);

        // A pre-draw listener runs once layout has sized the surface. Removing it inside the
        // callback makes onSurfaceViewCreated fire only once per created view, and returning true
        // lets the draw go ahead.
        sfDisplay.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                sfDisplay.getViewTreeObserver().removeOnPreDrawListener(this);
                onSurfaceViewCreated(sfDisplay);
                return true;
            }
        });

        mDisplayLayout = (RelativeLayout) rootView.findViewById(R.id.session_video_display_layout);
        mDisplayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isSelected()) {
                    v.setSelected(false);
                } else {
                    v.setSelected(true);
                }
                // Passes the inverse of the new selected flag. The first tap selects the container
                // and sends false, and the second deselects it and sends true.
                onDisplayClicked(!v.isSelected());
            }
        });

        return rootView;
    }

    /**
     * Each call flips the icon between VISIBLE and INVISIBLE, and a GONE icon is made INVISIBLE.
     */
    public void showBatteryWarmIcon() {
        if (mBatteryWarm != null) {
            if (mBatteryWarm.getVisibility() == View.INVISIBLE) {
                mBatteryWarm.setVisibility(View.VISIBLE);
            } else {
                mBatteryWarm.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void hideBatteryWarmIcon() {
        if (mBatteryWarm != null) {
            if (mBatteryWarm.getVisibility() == View.VISIBLE) {
                mBatteryWarm.setVisibility(View.INVISIBLE);
            }
        }
    }

    protected abstract void onDisplayClicked(boolean show);

    protected abstract void onSurfaceViewCreated(SurfaceView surfaceView);
}
