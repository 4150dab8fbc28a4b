/*
 * Shows a name field with Save and Cancel buttons. The starting text comes from the arguments
 * bundle that newInstance fills. The buttons only forward to the host through Listener, which then
 * reads the typed text itself through getEditCameraName. The view fields are set only in
 * onCreateView, so getEditCameraName returns null before then.
 */
package com.norvevia.app.fragments.camsetting;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.govideo.govideo.R;

/**
 * A labelled name field with Save and Cancel; the host activity reads the field and handles both
 * buttons.
 */
public class EditNameFragment extends Fragment {
    /**
     * Key under which newInstance stores the initial name and onCreateView reads it back.
     */
    private static final String NAME_TAG = "name";

    /**
     * Neither callback carries the text, so the host takes it from getEditCameraName when Save is
     * pressed.
     */
    public interface Listener {
        void onEditNameFragment_onClickSaveAction();

        void onEditNameFragment_onClickCancelAction();
    }

    /**
     * Set in onAttach, which runs before onCreateView, so the click handlers find it set.
     */
    private Listener mListener = null;
    private TextView mTitleTv;
    private EditText mNameEt;

    /**
     * The name goes in the arguments rather than in a field because the framework keeps the
     * arguments when it re-creates the fragment.
     */
    public static EditNameFragment newInstance(String initialName) {
        EditNameFragment fragment = new EditNameFragment();
        Bundle args = new Bundle();
        args.putString(NAME_TAG, initialName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement Listener.
        mListener = (Listener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edit_name, container, false);
        mTitleTv = (TextView) rootView.findViewById(R.id.edit_name_TitleTv);
        mNameEt = (EditText) rootView.findViewById(R.id.edit_name_Inputet);
        // After re-creation the field restores what was typed over this.
        mNameEt.setText(getArguments().getString(NAME_TAG));

        rootView.findViewById(R.id.edit_name_saveBt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onEditNameFragment_onClickSaveAction();
            }
        });
        rootView.findViewById(R.id.edit_name_cancelBt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onEditNameFragment_onClickCancelAction();
            }
        });
        return rootView;
    }

    /**
     * Returns the live EditText rather than its text, so the host reads whatever is typed at the
     * moment Save is pressed; null before onCreateView.
     */
    public EditText getEditCameraName() {
        return mNameEt;
    }

    /**
     * The field's label; needs the view, so call from the host's onStart or later.
     */
    public void setTitleText(String text) {
        mTitleTv.setText(text);
    }
}
