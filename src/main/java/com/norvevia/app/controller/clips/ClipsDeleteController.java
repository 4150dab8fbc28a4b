/*
 * Shows a checkable list of clips and deletes the checked ones after the user confirms.
 * newInstance puts the clips array and time zone into the arguments bundle, and onCreate reads
 * them back. The adapter, created lazily on first use, receives them, so onCreate must run before
 * getClipsDeleteAdapter. Row taps and the select-all button change check state in the adapter and
 * keep isSelectAll and the button label in step. Delete asks for confirmation and, when the
 * adapter reports success, finishes the activity with RESULT_OK.
 */
package com.norvevia.app.controller.clips;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.govideo.govideo.R;
import com.norvevia.app.MainApplication;
import com.norvevia.app.data.ClipsInfo;
import com.norvevia.app.fragments.ClipsDeleteFragment;
import com.norvevia.app.view.adapter.ClipsDeleteAdapter;
import com.norvevia.ui.CustomDialog;

import java.util.Arrays;
import java.util.TimeZone;

import junit.framework.Assert;

public class ClipsDeleteController extends ClipsDeleteFragment{
    private static final String TAG = ClipsDeleteController.class.getSimpleName();
    private final static boolean DEBUG = true;

    public final static String ARRAYLIST_TAG = "array_list";

    /**
     * When true, the next select-all press checks every item and the button reads "Select All";
     * when false, the press unchecks them and it reads "Select None".
     */
    private boolean isSelectAll = true;
    private ClipsDeleteAdapter mClipsDeleteAdapter = null;

    private ClipsInfo []mClips = null;
    private TimeZone mTimeZone = null;

    /**
     * The "Clips" and "TimeZone" keys must match the ones read back in readClipsArray and
     * readTimeZone.
     */
    public static Fragment newInstance(ClipsInfo[] clips, TimeZone timeZone) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("TimeZone", timeZone);
        bundle.putParcelableArray("Clips", clips);

        Fragment f = new ClipsDeleteController();
        f.setArguments(bundle);
        return f;
    }

    private void readClipsArray() {
        Bundle bundle = getArguments();
        Parcelable[] parcelables = bundle.getParcelableArray("Clips");
        // Throws AssertionFailedError when no clips array was supplied in the arguments.
        Assert.assertNotNull(parcelables);
        // The bundle gives back a Parcelable[], which cannot be cast to ClipsInfo[]; copying with
        // the target array class builds a correctly typed array, and throws ArrayStoreException if
        // any element is not a ClipsInfo.
        mClips = Arrays.copyOf(parcelables,  parcelables.length, ClipsInfo[].class);
    }

    private void readTimeZone() {
        Bundle bundle = getArguments();
        mTimeZone = (TimeZone) bundle.getSerializable("TimeZone");
        Assert.assertNotNull(mTimeZone);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DEBUG) Log.d(TAG, "onCreate >> savedInstanceState=" + savedInstanceState);

        // The fragment instance, and with it mClips, the adapter and its check state, is kept when
        // the activity is recreated.
        setRetainInstance(true);

        readClipsArray();
        readTimeZone();
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        if (DEBUG) Log.d(TAG, "onViewCreated >> savedInstanceState=" + savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (DEBUG) Log.d(TAG, "onActivityCreated >> savedInstanceState=" + savedInstanceState);

        // Creating the adapter here needs mClips and mTimeZone, which onCreate has already read.
        getListView().setAdapter(getClipsDeleteAdapter());
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        if (DEBUG) Log.d(TAG, "onContentFragment_onItemClick >> position=" + position);

        getClipsDeleteAdapter().toggleChecked(position);
        // The flag is read back from the adapter after the toggle, so checking every row by hand
        // also switches the button to "Select None".
        this.isSelectAll = !getClipsDeleteAdapter().isToggleAll();

        changeSelectAllButtonText();
    }

    @Override
    protected void onClickDelete() {
        if (DEBUG) Log.d(TAG, "onClickDelete");

        final int count = getClipsDeleteAdapter().getCheckedCount();
        if (count > 0) {
            showDeleteAlertDialog();
        } else {
            Toast.makeText(getActivity(), R.string.error_clips_delete_no_selected_items, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onClickSelectAll() {
        if (DEBUG) Log.d(TAG, "onClickSelectAll");

        // Passes the current flag and then flips it; for example, true checks every item and
        // leaves the label reading "Select None".
        getClipsDeleteAdapter().selectAll(isSelectAll);
        this.isSelectAll = !this.isSelectAll;

        changeSelectAllButtonText();
    }

    private void changeSelectAllButtonText() {
        if (DEBUG) Log.d(TAG, "changeSelectAllButtonText isSelectAll=" + this.isSelectAll);

        if (this.isSelectAll) {
            getSelectAllButton().setText("Select All");
        } else {
            getSelectAllButton().setText("Select None");
        }
    }

    private void showDeleteAlertDialog() {
        if (DEBUG) Log.d(TAG, "showDeleteAlertDialog");

        CustomDialog customDialog = CustomDialog.newInstance(getActivity(),
                R.string.dialog_text_confirm_to_delete, R.string.ok, R.string.cancel);
        customDialog.setDialogObserver(new CustomDialog.DialogObserver() {
            @Override
            public void onPositiveButtonClick() {
                // The activity closes with RESULT_OK only when deleteAll returns true; on false
                // the dialog closes and this screen stays open.
                if(getClipsDeleteAdapter().deleteAll()) {
                    Intent intent = new Intent();
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }

            @Override
            public void onNegativeButtonClick() {
            }
        });
        customDialog.show(getFragmentManager(), "customDialog");
    }

    public ClipsDeleteAdapter getClipsDeleteAdapter() {
        if(mClipsDeleteAdapter == null) {
            // The adapter is built once and reused; it receives the fields set in onCreate, so a
            // call before onCreate would pass it nulls.
            mClipsDeleteAdapter = new ClipsDeleteAdapter(getActivity().getApplicationContext(), MainApplication.getBitmapCache());
            mClipsDeleteAdapter.setDataList(mClips);
            mClipsDeleteAdapter.setTimeZone(mTimeZone);
        }
        return mClipsDeleteAdapter;
    }

}
