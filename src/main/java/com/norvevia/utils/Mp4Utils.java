/*
 * Classifies a path or URL as MP4, RAW or unknown by its extension, and converts raw files to MP4
 * through MP4Context. checkURLFileFormat stores the extension it finds in mSubTitle, and
 * getFileSubTitle returns that value later, so the extension reported depends on the last path
 * checked on that instance. Conversions run under a static lock shared by every instance, while
 * format checks take no lock.
 */
package com.norvevia.utils;

import android.text.TextUtils;
import android.util.Log;

import com.norvevia.ntilmpeg.mp4.extras.MP4Context;

public class Mp4Utils implements IMp4Utils {

    public static final String TAG = Mp4Utils.class.getSimpleName();
    private static final boolean DEBUG = true;

    /**
     * Static, so transferRawToMp4 runs one conversion at a time across every instance, including
     * ones built with the public constructor instead of getInstance.
     */
    private static final Object lock = new Object();
    private static Mp4Utils mMp4Utils = null;

    // FILE Format
    private static final String FORMAT_MP4 = ".mp4";
    private static final String FORMAT_RAW = ".raw";
    /**
     * Fallback extension that getFileSubTitle returns when no extension has been recorded.
     */
    private final String DEFAULT_SUB_TITLE = FORMAT_MP4;
    private String mSubTitle;

    //========
    // Define
    //========
    public enum VideoType {

        /**
         * Each type carries a fixed integer read through getVideoTypeValue: RAW 0, MP4 1, UNKNOWN
         * 2.
         */
        UNKNOWN(2),
        MP4(1),
        RAW(0);

        VideoType(int videoTypeValue) {
            this.value = videoTypeValue;
        }

        public int getVideoTypeValue() {
            return this.value;
        }

        private final int value;

    }

    //========================
    // Constructor
    //========================       
    public Mp4Utils() {
        mSubTitle = DEFAULT_SUB_TITLE;
    }

    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     */
    public static Mp4Utils getInstance() {
        if (mMp4Utils == null) {
            mMp4Utils = new Mp4Utils();
        }

        return mMp4Utils;
    }

    //===============================
    // Public Functions Of Interface
    //=============================== 
    @Override
    public boolean transferRawToMp4(String sourcePath, String destinationPath) {
        synchronized (lock) {
            if (DEBUG) Log.d(TAG, "transferRawToMp4");
            boolean isSuccess = false;

            // An empty or null path on either side returns false without calling MP4Context.
            if (TextUtils.isEmpty(sourcePath)) {
                Log.e(TAG, "source path is null!!");
            } else if (TextUtils.isEmpty(destinationPath)) {
                Log.e(TAG, "destination path is null!!");
            } else {
                final MP4Context mp4Context = MP4Context.getInstance();
                final int transferResult = mp4Context.transferRawToMp4(sourcePath, destinationPath);
                // Only a result of exactly 0 counts as success; a negative code is logged as an
                // error, and a positive code returns false with no log.
                if (transferResult < 0) {
                    Log.e(TAG, "transfer fail, please check your paths, error code = " + transferResult);
                } else if (transferResult == 0) {
                    isSuccess = true;
                    Log.e(TAG, "transfer success, save mp4 to " + destinationPath);
                }
            }

            return isSuccess;
        }
    }

    @Override
    public VideoType checkURLFileFormat(String filePath) {
        VideoType resultTypeValue = VideoType.UNKNOWN;

        if (TextUtils.isEmpty(filePath)) {
            Log.e(TAG, "URL is null!!");
            return VideoType.UNKNOWN;
        } else {
            // file://saveMP4/xxxxx.mp4?xxxxxx
            String[] firstPartHasQuestion = filePath.split("\\?");
            // split drops trailing empty strings, so a path made only of '?' characters gives an
            // empty array and falls through to the final log with mSubTitle unchanged.
            if (firstPartHasQuestion.length > 0) {
                final int dotIndex = firstPartHasQuestion[0].lastIndexOf(".");
                // No dot stores an empty string, which skips the comparisons and reaches the final
                // log and UNKNOWN; getFileSubTitle then falls back to .mp4.
                mSubTitle = dotIndex < 0 ? "" : firstPartHasQuestion[0].substring(dotIndex);
                if (!TextUtils.isEmpty(mSubTitle)) {
                    if (mSubTitle.compareToIgnoreCase(FORMAT_MP4) == 0) {
                        return VideoType.MP4;
                    } else if (mSubTitle.compareToIgnoreCase(FORMAT_RAW) == 0) {
                        return VideoType.RAW;
                    } else {
                        Log.e(TAG, "Unknown video type = " + mSubTitle);
                        return VideoType.UNKNOWN;
                    }
                }
            }

            Log.e(TAG, "Unknown video type = " + mSubTitle);
        }

        return resultTypeValue;
    }

    @Override
    public String getFileSubTitle() {
        // An empty path returns before mSubTitle is touched, so the value from an earlier call, or
        // .mp4 initially, stays.
        return TextUtils.isEmpty(mSubTitle) ? DEFAULT_SUB_TITLE : mSubTitle;
    }
}
