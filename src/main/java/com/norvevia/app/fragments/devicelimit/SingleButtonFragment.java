/*
 * Shows one continue button and passes each click to the host activity through Listener. onAttach
 * casts the context, so the host must implement Listener. The text and enabled setters use
 * mContinueBt, which exists only after onCreateView.
 */
package com.norvevia.app.fragments.devicelimit;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.govideo.govideo.R;

public class SingleButtonFragment extends Fragment {

    public interface Listener {
        void onSingleButtonFragment_onClickContinue();
    }

    private Button mContinueBt;
    private Listener mListener = null;

    public SingleButtonFragment() {
    }

    public static SingleButtonFragment newInstance(Listener listener) {
        return new SingleButtonFragment();
    }

    public static SingleButtonFragment newInstance() {
        return new SingleButtonFragment();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        // Throws ClassCastException if the host does not implement Listener.
        mListener = (SingleButtonFragment.Listener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_limitdevice_single_buttons, container, false);

        mContinueBt = (Button) rootView.findViewById(R.id.limitdevice_single_continueBt);
        mContinueBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Each click calls the host again; repeated taps are not filtered.
                mListener.onSingleButtonFragment_onClickContinue();

            }
        });

        return rootView;
    }

    public void setSingleButtonText(String singleButtonText) {
        mContinueBt.setText(singleButtonText);
    }

    public void enableSingleButton(boolean enable) {
        // A disabled button delivers no clicks, so the host is not called until it is enabled
        // again.
        mContinueBt.setEnabled(enable);
    }
}
