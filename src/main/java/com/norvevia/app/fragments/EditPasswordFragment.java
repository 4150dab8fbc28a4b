/*
 * Password-change form with three fields (old, new, confirm), save and cancel buttons and a
 * show-password checkbox. Button clicks go only to the Listener passed to newInstance. This class
 * does no checking of the entered values; the host can read them through the EditText getters. The
 * checkbox switches all three fields together between masked and plain text.
 */
package com.norvevia.app.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.govideo.govideo.R;

public class EditPasswordFragment extends Fragment {
    public interface Listener {
        void onClickSaveAction();
        void onClickCancelAction();
    }

    /**
     * Held by this instance only, so a closed host is not kept; a fragment restored by the
     * fragment manager has none until its host replaces it with a new one.
     */
    private Listener mListener = null;

    private EditText mOldPasswordEt;
    private EditText mNewPasswordEt;
    private EditText mConfirmPasswordEt;
    private Button mSaveBt;
    private Button mCancelBt;
    private CheckBox mShowPasswordCb;

    /**
     * The listener can only be set here. The button handlers call it without a null check, so a
     * fragment made any other way has no listener for them.
     */
    public static EditPasswordFragment newInstance(Listener mOnEditCameraFragmentListener) {
        EditPasswordFragment fragment = new EditPasswordFragment();
        fragment.mListener = mOnEditCameraFragmentListener;
        return fragment;
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edit_password, container, false);
        // Wired during onCreateView, so the getters return null until the view has been created.
        initialView(rootView);
        return rootView;
    }

    private void initialView(View rootView) {
        mOldPasswordEt = (EditText) rootView.findViewById(R.id.edit_password_Input1et);
        mNewPasswordEt = (EditText) rootView.findViewById(R.id.edit_password_Input2et);
        mConfirmPasswordEt = (EditText) rootView.findViewById(R.id.edit_password_Input3et);

        mSaveBt = (Button) rootView.findViewById(R.id.edit_password_saveBt);
        mSaveBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClickSaveAction();
            }
        });

        mCancelBt = (Button) rootView.findViewById(R.id.edit_password_cancelBt);
        mCancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClickCancelAction();
            }
        });

        mShowPasswordCb = (CheckBox) rootView.findViewById(R.id.edit_password_ShowPasswordcb);
        // Each branch sets the input type and then puts the cursor at the end of the existing
        // text. TYPE_CLASS_TEXT with TYPE_TEXT_VARIATION_VISIBLE_PASSWORD shows the characters,
        // and with TYPE_TEXT_VARIATION_PASSWORD they are masked.
        mShowPasswordCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // show password
                    mOldPasswordEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                    mOldPasswordEt.setSelection(mOldPasswordEt.getText().length());
                    mNewPasswordEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                    mNewPasswordEt.setSelection(mNewPasswordEt.getText().length());
                    mConfirmPasswordEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                    mConfirmPasswordEt.setSelection(mConfirmPasswordEt.getText().length());
                } else {
                    // hide password
                    mOldPasswordEt.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mOldPasswordEt.setSelection(mOldPasswordEt.getText().length());
                    mNewPasswordEt.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mNewPasswordEt.setSelection(mNewPasswordEt.getText().length());
                    mConfirmPasswordEt.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mConfirmPasswordEt.setSelection(mConfirmPasswordEt.getText().length());
                }
            }
        });
    }

    /**
     * Returns the old-password field so the host can read its text; the other two getters do the
     * same for their fields.
     */
    public EditText getOldPassword() {
        return mOldPasswordEt;
    }

    public EditText getNewPassword() {
        return mNewPasswordEt;
    }

    public EditText getConfirmPassword() {
        return mConfirmPasswordEt;
    }

}
