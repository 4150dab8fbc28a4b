/*
 * Side menu with five entries, each identified by an index from 0 to 4 read from the entry view's
 * tag. A tap parses the tag, dims every entry to half alpha except the chosen one, which gets full
 * alpha, and reports the index to the subclass through onTabSelected. The chosen index is saved in
 * the instance state bundle and restored in onCreate, so after re-creation onViewCreated
 * highlights the same entry. Once the view exists, the header logo can be switched between two
 * drawables.
 */
package com.norvevia.app.fragments.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.govideo.govideo.R;

public abstract class HomeMenuFragment extends Fragment {

    public static final String TAB_INDEX_TAG = "tab_index";

    private View mCameraBt;
    private View mClipsBt;
    private View mProfileBt;
    private View mInfoBt;
    private View mLogoutBt;
    private ImageView mRegIv;
    /**
     * Index of the highlighted entry, from 0 to 4. It stays at the first entry when nothing was
     * saved.
     */
    private int mCurrentItemIndex = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // restore tab index when app is re-created
            mCurrentItemIndex = savedInstanceState.getInt(TAB_INDEX_TAG);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under TAB_INDEX_TAG, the same key that onCreate reads back.
        outState.putInt(TAB_INDEX_TAG, mCurrentItemIndex);
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_menu, container, false);
    }

    @Override
    public void onViewCreated(View viewRoot, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(viewRoot, savedInstanceState);

        mCameraBt = viewRoot.findViewById(R.id.slide_menu_bell_bar);
        mCameraBt.setOnClickListener(onItemClickListener);
        mClipsBt = viewRoot.findViewById(R.id.slide_menu_clips_bar);
        mClipsBt.setOnClickListener(onItemClickListener);
        mProfileBt = viewRoot.findViewById(R.id.slide_menu_profile_bar);
        mProfileBt.setOnClickListener(onItemClickListener);
        mInfoBt = viewRoot.findViewById(R.id.slide_menu_info_bar);
        mInfoBt.setOnClickListener(onItemClickListener);
        mLogoutBt = viewRoot.findViewById(R.id.slide_menu_logout_bar);
        mLogoutBt.setOnClickListener(onItemClickListener);

        mRegIv = (ImageView) viewRoot.findViewById(R.id.slide_menu_title_icon);

        // Applies the remembered index, so a restored value such as 2 highlights the entry held in
        // mProfileBt on re-creation.
        selectItem(mCurrentItemIndex);
    }

    /**
     * Only valid after onViewCreated, since mRegIv is null until then.
     */
    protected void setLogoLight(boolean isLight) {
        if (isLight) {
            mRegIv.setImageResource(R.drawable.logo_s);
        } else {
            mRegIv.setImageResource(R.drawable.logo_s2);
        }
    }

    /**
     * Also records position as the current index. Any value outside 0 to 4 throws a
     * RuntimeException. For example, position 3 leaves mInfoBt at alpha 1.0 and the other four
     * entries at 0.5.
     */
    private void selectItem(int position) {
        mCurrentItemIndex = position;
        switch (position) {
            case 0:
                mCameraBt.setAlpha(1.0f);
                mClipsBt.setAlpha(0.5f);
                mProfileBt.setAlpha(0.5f);
                mInfoBt.setAlpha(0.5f);
                mLogoutBt.setAlpha(0.5f);
                break;
            case 1:
                mCameraBt.setAlpha(0.5f);
                mClipsBt.setAlpha(1.0f);
                mProfileBt.setAlpha(0.5f);
                mInfoBt.setAlpha(0.5f);
                mLogoutBt.setAlpha(0.5f);
                break;
            case 2:
                mCameraBt.setAlpha(0.5f);
                mClipsBt.setAlpha(0.5f);
                mProfileBt.setAlpha(1.0f);
                mInfoBt.setAlpha(0.5f);
                mLogoutBt.setAlpha(0.5f);
                break;
            case 3:
                mCameraBt.setAlpha(0.5f);
                mClipsBt.setAlpha(0.5f);
                mProfileBt.setAlpha(0.5f);
                mInfoBt.setAlpha(1.0f);
                mLogoutBt.setAlpha(0.5f);
                break;
            case 4:
                mCameraBt.setAlpha(0.5f);
                mClipsBt.setAlpha(0.5f);
                mProfileBt.setAlpha(0.5f);
                mInfoBt.setAlpha(0.5f);
                mLogoutBt.setAlpha(1.0f);
                break;
            default:
                throw new RuntimeException("selectItem unknown index=" + position);
        }
    }

    protected abstract void onTabSelected(int position);

    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each entry's tag must be a string holding its index, such as "1" for mClipsBt. A
            // non-numeric tag makes Integer.valueOf throw NumberFormatException.
            String tabTag = (String) view.getTag();
            mCurrentItemIndex = Integer.valueOf(tabTag);
            // The highlight is updated before onTabSelected is called, so the menu already shows
            // the new choice when the subclass reacts.
            selectItem(mCurrentItemIndex);
            onTabSelected(mCurrentItemIndex);
        }
    };
}
