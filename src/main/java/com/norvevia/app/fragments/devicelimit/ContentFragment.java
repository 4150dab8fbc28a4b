/*
 * Shows a list and a text field whose visibility the host activity switches, and forwards list
 * item clicks to the host by position. The adapter given to newInstance is kept in a static field,
 * so every later instance uses the last adapter set, and the no-argument newInstance reuses it.
 * The views exist only after onCreateView, so selectItem, the enable methods and the input
 * accessors need the view created first.
 */
package com.norvevia.app.fragments.devicelimit;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.govideo.govideo.R;

public class ContentFragment extends Fragment {
    private static final String TAG = ContentFragment.class.getSimpleName();
    private static final boolean DEBUG = true;

    public interface Listener {
        void onContentFragment_onItemClick(int position);
    }

    /**
     * Static: the last adapter passed to newInstance is used by each instance whose view is
     * created afterwards.
     */
    private static BaseAdapter mAdapter = null;
    private Listener mListener;
    private ListView mDeviceList = null;
    private EditText mInputEt = null;

    public ContentFragment() {
    }

    public static ContentFragment newInstance(BaseAdapter adapter, Listener listener) {
        if (DEBUG) Log.d(TAG, "newInstance()");

        mAdapter = adapter;

        return new ContentFragment();
    }

    public static ContentFragment newInstance(BaseAdapter adapter) {
        if (DEBUG) Log.d(TAG, "newInstance()");

        mAdapter = adapter;

        return new ContentFragment();
    }

    public static ContentFragment newInstance() {
        if (DEBUG) Log.d(TAG, "newInstance()");

        return new ContentFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement Listener, or this cast throws ClassCastException.
        mListener = (ContentFragment.Listener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (DEBUG) Log.d(TAG, "onCreateView()");

        View rootView = inflater.inflate(R.layout.fragment_limitdevice_content, container, false);
        initialView(rootView);

        return rootView;
    }

    /**
     * performItemClick runs the click listener, so the host receives
     * onContentFragment_onItemClick(position) as if the row were tapped; with no adapter on the
     * list nothing happens.
     */
    public void selectItem(int position) {
        if (mDeviceList.getAdapter() != null)
            mDeviceList.performItemClick(mAdapter.getView(position, null, null), position,mDeviceList.getItemIdAtPosition(position));
    }

    private void initialView(View rootView) {
        if (DEBUG) Log.d(TAG, "initialView()");

        mDeviceList = (ListView) rootView.findViewById(R.id.limitdevice_content_Limitlv);
        mDeviceList.setAdapter(mAdapter);
        mInputEt = (EditText) rootView.findViewById(R.id.limitdevice_content_InputEt);
        mDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mListener.onContentFragment_onItemClick(position);
            }
        });
    }

    public void enableListView(boolean enable) {
        // GONE also frees the list's layout space, unlike INVISIBLE.
        if (enable) mDeviceList.setVisibility(ListView.VISIBLE);
        else mDeviceList.setVisibility(ListView.GONE);
    }

    public void enableInput(boolean enable) {
        if (enable) mInputEt.setVisibility(EditText.VISIBLE);
        else mInputEt.setVisibility(EditText.GONE);
    }

    public EditText getInput() {
        return mInputEt;
    }

    public void setInputText(String text, boolean isSelected) {
        mInputEt.setHint(getResources().getString(R.string.nick_name_hint));
        mInputEt.setText(text);
        // Selecting all the text lets typing replace it; text must be non-null here because its
        // length is read.
        if (isSelected) mInputEt.setSelection(0, text.length());
    }

    public String getInputText() {
        return mInputEt.getText().toString();
    }
}
