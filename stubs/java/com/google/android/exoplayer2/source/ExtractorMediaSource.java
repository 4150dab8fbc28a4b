package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import standin.StandInMedia;

/**
 * Stand-in for ExoPlayer 2.0's media source for a single file (com.google.android.exoplayer2.source):
 * opens the URI through the data source and reads it as a StandInMedia MP4_MAGIC file, the format
 * the MP4 writer stand-in writes. Anything else can't be read.
 */
public final class ExtractorMediaSource implements MediaSource {

    /**
     * Load events; the app passes none.
     */
    public interface EventListener {
    }

    private final Uri mUri;
    private final DataSource.Factory mDataSourceFactory;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
                                Handler eventHandler, EventListener eventListener) {
        mUri = uri;
        mDataSourceFactory = dataSourceFactory;
    }

    @Override
    public List<StandInMedia.Record> readMedia() throws IOException {
        InputStream in = mDataSourceFactory.createDataSource().open(mUri);
        try {
            return StandInMedia.readFile(in, StandInMedia.MP4_MAGIC);
        } finally {
            in.close();
        }
    }
}
