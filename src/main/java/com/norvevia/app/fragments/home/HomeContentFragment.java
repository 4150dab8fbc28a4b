package com.norvevia.app.fragments.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.govideo.govideo.R;

/**
 * The home content pane: a title bar over a container for the tab fragments. Subclasses react to a
 * tap on the title through onTitleClick.
 */
public abstract class HomeContentFragment extends Fragment {

    private TextView mTitleTv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_content, container, false);
    }

    @Override
    public void onViewCreated(View viewRoot, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(viewRoot, savedInstanceState);
        mTitleTv = (TextView) viewRoot.findViewById(R.id.home_content_TitleTv);
        mTitleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleClick();
            }
        });
    }

    /**
     * Null until onViewCreated.
     */
    protected TextView getTitleTextView() {
        return mTitleTv;
    }

    /**
     * Id of the view that holds the tab fragments; unique in the activity, as the tabs are added
     * with the activity's fragment manager.
     */
    protected int getContainerId() {
        return R.id.home_content_container;
    }

    protected abstract void onTitleClick();
}
