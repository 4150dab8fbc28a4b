package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for ExoPlayer 2.0's data source (com.google.android.exoplayer2.upstream): opens the
 * media's bytes.
 */
public interface DataSource {
    interface Factory {
        DataSource createDataSource();
    }

    /**
     * Called off the main thread; throws when the media can't be opened.
     */
    InputStream open(Uri uri) throws IOException;
}
