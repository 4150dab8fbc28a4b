/*
 * Abstract list fragment that inflates the profile layout and, once its view exists, finds the
 * nickname and password fields and two edit buttons, sending each button tap to an abstract hook
 * that a subclass must supply. Subclasses reach the two fields through the getters, which return
 * null until onViewCreated has run initialView.
 */
package com.norvevia.app.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.govideo.govideo.R;

public abstract class ProfileFragment extends ListFragment {

    private EditText etNickName;
    private EditText etPassword;
    private ImageButton mEditNickname;
    private ImageButton mEditPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false leaves attaching to the fragment's container. The view is returned without
        // listeners, and wiring waits for onViewCreated.
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Wiring happens here rather than in onCreateView, so a subclass that overrides
        // onCreateView still gets the lookups, provided its layout uses the same ids.
        initialView(view);
    }

    public void initialView(View rootView) {
        etNickName = (EditText) rootView.findViewById(R.id.profile_Input1et);
        etPassword = (EditText) rootView.findViewById(R.id.profile_Input2et);

        mEditNickname = (ImageButton) rootView.findViewById(R.id.profile_Edit1ib);
        mEditNickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditNicknameAction();
            }
        });

        mEditPassword = (ImageButton) rootView.findViewById(R.id.profile_Edit2ib);
        mEditPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditPasswordAction();
            }
        });

    }

    /**
     * Returns null if called before the view has been created and wired.
     */
    public EditText getNickNameEditText() {
        return etNickName;
    }

    public EditText getPasswordEditText() {
        return etPassword;
    }

    /**
     * Called on each tap of the first edit button. The subclass decides what the action does, for
     * example by reading getNickNameEditText.
     */
    protected abstract void onEditNicknameAction();

    protected abstract void onEditPasswordAction();
}
