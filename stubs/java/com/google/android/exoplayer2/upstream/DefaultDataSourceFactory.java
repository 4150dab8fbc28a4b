/*
 * Opens only paths, file: URIs and http(s), ignoring context and listener; ExoPlayer also reads
 * asset and content URIs.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for ExoPlayer 2.0's default data sources (com.google.android.exoplayer2.upstream): a
 * local file (a path, or a file: URI) or an http(s) URL, fetched with the user agent given.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final String mUserAgent;

    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener listener) {
        mUserAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            @Override
            public InputStream open(Uri uri) throws IOException {
                String scheme = uri.getScheme();
                if (scheme == null || "file".equals(scheme)) {
                    return new FileInputStream(uri.getPath());
                }
                if (!"http".equals(scheme) && !"https".equals(scheme)) {
                    throw new IOException("unsupported URI " + uri);
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                connection.setRequestProperty("User-Agent", mUserAgent);
                // Only 200 passes here; ExoPlayer takes any 2xx.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    connection.disconnect();
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + uri);
                }
                return connection.getInputStream();
            }
        };
    }
}
