/*
 * Contract for fetching a URL into memory or into a file, with a callback that receives the
 * download progress as an int.
 */
package com.norvevia.utils;

public interface IHttpsUtils {
    interface Listener {
        void updateProgress(int progress);
    }
    byte[] get(String url);
    int downloadFile(String strUrl, String destPath, Listener listener);
}
