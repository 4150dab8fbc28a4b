/*
 * Shows one button whose clicks go to the host context through Listener. onAttach casts the host,
 * so a host that lacks the interface fails on attach. onCreateView inflates the layout and wires
 * the click. The text and enable setters use the button field directly, so they need that view to
 * have been created first.
 */
package com.norvevia.app.fragments.wifisetup;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.govideo.govideo.R;

public class SingleButtonFragment extends Fragment
{
    public interface Listener
    {
        void onClickContinueOrNext();
    }

    private Listener mListener = null;
    private Button mContinueOrNextBt;


    public SingleButtonFragment()
    {
    }


    public static SingleButtonFragment newInstance(Listener mOnSingleButtonFragmentListener)
    {
        return new SingleButtonFragment();
    }

    public static SingleButtonFragment newInstance()
    {
        return new SingleButtonFragment();
    }


    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        this.mListener = (Listener) context;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_wifisetup_single_buttons, container, false);

        this.mContinueOrNextBt = (Button)rootView.findViewById(R.id.wifisetup_single_continueOrNextBt);
        this.mContinueOrNextBt.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // mListener is set in onAttach, which runs before onCreateView, so it is in place
                // by the time a click can arrive.
                mListener.onClickContinueOrNext();
            }
        });

        return rootView;
    }

    public void setSingleButtonText(String text)
    {
        this.mContinueOrNextBt.setText(text);
    }

    public void enableSingleButton(boolean isEnabled)
    {
        // Throws if called before onCreateView has assigned the button.
        this.mContinueOrNextBt.setEnabled(isEnabled);
    }


}
