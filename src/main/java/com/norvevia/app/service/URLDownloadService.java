/*
 * Downloads a file from a URL to a local path in the background. performDownloadFile packs both
 * strings into an explicit Intent through packageServiceIntent. onHandleIntent reads them back on
 * the worker thread and hands them to HttpsUtils.
 */
package com.norvevia.app.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norvevia.utils.HttpsUtils;
import com.norvevia.utils.IHttpsUtils;

public class URLDownloadService extends IntentService {

    public final static String URL_TAG = "URL";
    public final static String DEST_TAG = "DESTINATION";

    public URLDownloadService() {
        super(URLDownloadService.class.getSimpleName());
    }

    private IHttpsUtils.Listener mHttpUtilsListener = new IHttpsUtils.Listener() {

        @Override
        public void updateProgress(int progress) {

        }
    };

    /**
     * IntentService handles queued requests one after another, so each download is passed to
     * HttpsUtils only after the previous request has returned.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        final String url = intent.getStringExtra(URLDownloadService.URL_TAG);
        final String dest_path = intent.getStringExtra(URLDownloadService.DEST_TAG);

        HttpsUtils.getInstance().downloadFile(url, dest_path, mHttpUtilsListener);
    }

    public static Intent packageServiceIntent(Context context, String url, String destination) {
        Bundle b = new Bundle();
        b.putString(URL_TAG, url);
        b.putString(DEST_TAG, destination);
        Intent intent = new Intent(context, URLDownloadService.class);
        intent.putExtras(b);
        return intent;
    }

    public static void performDownloadFile(Context context, String url, String destination) {
        context.startService(packageServiceIntent(context, url, destination));
    }
}
