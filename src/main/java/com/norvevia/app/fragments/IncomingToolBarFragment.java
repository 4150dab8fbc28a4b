/*
 * Toolbar fragment with accept and reject buttons; each click calls the matching method of the
 * Listener given to newInstance.
 */
package com.norvevia.app.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.govideo.govideo.R;

public class IncomingToolBarFragment extends Fragment {
    public interface Listener {
        void onClickAccept();
        void onClickReject();
    }

    /**
     * Static, so every instance shares it: the latest newInstance call decides which listener all
     * these toolbars notify, and it outlives any single fragment.
     */
    private static Listener mListener;

    public static IncomingToolBarFragment newInstance(Listener listener) {
    mListener = listener;
        return new IncomingToolBarFragment();
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_incoming_toolbar, container, false);
        // Clicks are forwarded without a null check, so newInstance must have been called earlier
        // in this process.
        rootView.findViewById(R.id.incoming_acceptBellBt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClickAccept();
            }
        });
        rootView.findViewById(R.id.incoming_rejectBellBt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClickReject();
            }
        });
        return rootView;
    }
}
