/*
 * Shows one image, given by URI, in a zoomable view that fills the window. startActivity puts the
 * URI into the intent extras under URI_TAG. onCreate reads it back and builds a TouchImageView
 * that matches its parent and loads the URI. onSaveInstanceState writes the URI under the same
 * key, so a recreated activity finds it in the saved state.
 */
package com.norvevia.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norvevia.view.TouchImageView;

import junit.framework.Assert;

public class SnapshotViewerActivity extends Activity {

    private static final String TAG = SnapshotViewerActivity.class.getSimpleName();

    public static final String URI_TAG = "uri";
    private Uri mUri = null;

    public static void startActivity(Context context, Uri uri) {
        Bundle b = new Bundle();
        b.putParcelable(URI_TAG, uri);
        Intent intent = new Intent(context, SnapshotViewerActivity.class);
        intent.putExtras(b);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getBundleExtra(savedInstanceState);
        TouchImageView image = new TouchImageView(this);
        setContentView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
        image.setImageURI(mUri);
    }

    /**
     * Saved state takes priority over the launch intent. Without saved state, the intent must
     * carry extras, or b is null. A missing URI makes Assert throw AssertionFailedError, which
     * crashes the activity instead of leaving an empty view.
     */
    private void getBundleExtra(Bundle savedInstanceState) {
        Bundle b = getIntent().getExtras();
        if (savedInstanceState != null) {
            b = savedInstanceState;
        }
        mUri = b.getParcelable(URI_TAG);
        Assert.assertNotNull(mUri);
        Log.d(TAG, "getBundleExtra >>> uri = " + mUri);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The URI is stored before calling super, under the key getBundleExtra reads.
        outState.putParcelable(URI_TAG, mUri);
        super.onSaveInstanceState(outState);
    }
}
