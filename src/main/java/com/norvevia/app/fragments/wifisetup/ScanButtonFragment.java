/*
 * Shows a two-button panel, scan and next, and forwards each click to the hosting context, which
 * must implement Listener because onAttach casts it. onCreateView inflates the layout, wires both
 * click handlers, then tells the host the view is ready, so the host can call the enable and
 * setter methods from that callback. The enable methods skip the change while their button is
 * still null. The text and background setters need the view to exist first.
 */
package com.norvevia.app.fragments.wifisetup;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.govideo.govideo.R;

public class ScanButtonFragment extends Fragment
{
    private static final String TAG = ScanButtonFragment.class.getSimpleName();
    private static final boolean DEBUG = true;

    /**
     * Callbacks to the host: one when the view has been built, and one for each button click.
     */
    public interface Listener
    {
        void onScanButtonFragment_onCreateViewFinish();
        void onScanButtonFragment_onClickScan();
        void onScanButtonFragment_onClickNext();
    }

    private Listener mListener = null;
    private Button mScanBt;
    private Button mNextBt;


    public ScanButtonFragment()
    {
    }

    public static ScanButtonFragment newInstance(Listener mOnScanButtonFragmentListener)
    {
        return new ScanButtonFragment();
    }

    public static ScanButtonFragment newInstance()
    {
        return new ScanButtonFragment();
    }


    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // The cast throws ClassCastException if the host context does not implement Listener, so a
        // wrong host fails on attach rather than at the first click.
        this.mListener = (Listener) context;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        if (DEBUG) Log.d(TAG, "onCreateView()");

        View rootView = inflater.inflate(R.layout.fragment_wifisetup_scan_buttons, container, false);

        this.mScanBt = (Button)rootView.findViewById(R.id.wifisetup_scan_scanBt);
        this.mScanBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                mListener.onScanButtonFragment_onClickScan();
            }
        });

        this.mNextBt = (Button)rootView.findViewById(R.id.wifisetup_scan_nextBt);
        this.mNextBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                mListener.onScanButtonFragment_onClickNext();
            }
        });

        // Runs after both buttons are assigned, so the host may call enableNextButton or the
        // setters from inside this callback and reach live views.
        this.mListener.onScanButtonFragment_onCreateViewFinish();

        return rootView;
    }

    public void enableNextButton(boolean enable)
    {
        // Before onCreateView has assigned the button, the call does nothing; it is dropped, not
        // remembered for later.
        if (this.mNextBt != null)
        {
            Log.d(TAG, "enableNextButton enable = " + enable );
            this.mNextBt.setEnabled(enable);
        }
    }

    public void setNextButtonText(String text)
    {
        this.mNextBt.setText(text);
    }

    
    public void setNextButtonBackground(int bg)
    {
        // bg is a drawable resource id, resolved through getResources, which needs the fragment to
        // be attached.
        this.mNextBt.setBackground(getResources().getDrawable(bg));
    }

    public void enableScanButton(boolean enable)
    {
        if (this.mScanBt != null)
        {
            Log.d(TAG, "enableScanButton enable = " + enable );
            this.mScanBt.setEnabled(enable);
        }

    }

    public void setScanButtonText(String text)
    {
        this.mScanBt.setText(text);
    }

    public void setScanButtonBackground(int bg)
    {
        this.mScanBt.setBackground(getResources().getDrawable(bg));
    }
}
