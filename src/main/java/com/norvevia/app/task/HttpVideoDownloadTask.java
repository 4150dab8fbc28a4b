/*
 * Downloads a video from a URL into a file. When IMp4Utils judges the URL to be RAW, it converts
 * the file to MP4 and deletes the downloaded source. The download runs through ThreadUtils.run,
 * and the IHttpsUtils progress listener drives completion. A progress report of 100 triggers the
 * conversion and the final result, while a negative return from downloadFile posts a failure.
 * getDownloadVideoPath then names the resulting file.
 */
package com.norvevia.app.task;

import android.app.Activity;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.norvevia.task.Task;
import com.norvevia.utils.FileUtils;
import com.norvevia.utils.IHttpsUtils;
import com.norvevia.utils.IMp4Utils;
import com.norvevia.utils.Mp4Utils;
import com.norvevia.utils.ThreadUtils;

public class HttpVideoDownloadTask extends Task {

    /**
     * Negative failure reasons, used beside any negative code that downloadFile returns.
     */
    public static final int DOWNLOAD_FAIL = -1;
    public static final int TRANSFER_FAIL = -2;
    private final boolean DEBUG = true;
    private final String TAG = HttpVideoDownloadTask.class.getSimpleName();

    private IHttpsUtils mIHttpsUtils = null;
    private Mp4Utils.VideoType mVideoType = null;
    private IMp4Utils mIMp4Utils = null;
    private Activity mActivity;
    private int mReason;
    private String mSrcPath = "";
    private String mDestPath = "";
    private String mURL = "";
    private String mFileName = "";
    private String mFilePath = "";
    private boolean isCancel = false;
    private boolean mIsTest = false;

    /**
     * Without a target name, the source goes to the activity cache directory as "temp" plus the
     * subtitle from IMp4Utils. mFileName stays empty, so a converted file also lands in the cache
     * as temp.mp4. Every task built this way reuses these same two names.
     */
    public HttpVideoDownloadTask(Activity activity, IMp4Utils IMp4Utils, IHttpsUtils IHttpsUtils, String url) {
        mActivity = activity;
        mIMp4Utils = IMp4Utils;
        mIHttpsUtils = IHttpsUtils;
        mURL = url;

        mVideoType = mIMp4Utils.checkURLFileFormat(mURL);

        mSrcPath = getSaveSourcePath(mIsTest, mIMp4Utils.getFileSubTitle());

    }

    /**
     * Saves under filePath with fileName. For filePath "/x", fileName "clip" and subtitle S, the
     * source is "/x/clipS" and a converted file is "/x/clip.mp4".
     */
    public HttpVideoDownloadTask(Activity activity, IMp4Utils IMp4Utils, IHttpsUtils IHttpsUtils, String url, String filePath, String fileName) {
        mActivity = activity;
        mIMp4Utils = IMp4Utils;
        mIHttpsUtils = IHttpsUtils;
        mURL = url;

        mVideoType = mIMp4Utils.checkURLFileFormat(mURL);

        mFileName = fileName;
        mFilePath = filePath;
        mSrcPath = getSaveSourcePath(mIMp4Utils.getFileSubTitle());

    }

    @Override
    protected void performWork() {
        postPreExecute();

        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {

                if (DEBUG) Log.d(TAG, "mVideoType = " + String.valueOf(mVideoType));
                if (DEBUG) Log.d(TAG, "mSrcPath = " + mSrcPath);
                if (DEBUG) Log.d(TAG, "mURL = " + mURL);
                mReason = mIHttpsUtils.downloadFile(mURL, mSrcPath, new IHttpsUtils.Listener() {
                    @Override
                    public void updateProgress(int progress) {
                        // Conversion runs inside the listener, before the 100 report itself is
                        // posted. Success or failure is decided here, so a download that never
                        // reports 100 and returns no negative code posts no result.
                        if (progress == 100) {
                            startTransferRawToMP4();
                        }
                        postUpdateProgress(progress);
                    }
                });

                if (mReason < 0) {
                    postFailure(mReason);
                }
            }
        });
    }

    private void startTransferRawToMP4() {

        // A non-RAW download is already the final file. For RAW, the destination follows whether a
        // file name was given, matching the two constructors.
        if (mVideoType != Mp4Utils.VideoType.RAW) {
            postSuccess();
        } else {
            if (TextUtils.isEmpty(mFileName)) {
                mDestPath = getSaveDestinationPath(mIsTest);
            } else {
                mDestPath = getSaveDestinationPath();
            }
            Log.d(TAG, "mDestPath = " + mDestPath);
            boolean result = mIMp4Utils.transferRawToMp4(mSrcPath, mDestPath);

            if (result) {
                postSuccess();
            } else {
                postFailure(TRANSFER_FAIL);
            }
        }
    }

    private void postSuccess() {
        // Only for RAW is the source an intermediate file, removed once the MP4 exists. Reason 0
        // marks success.
        if (mVideoType == Mp4Utils.VideoType.RAW) FileUtils.deleteFile(mSrcPath);
        postPostExecute(true, 0);
    }

    private void postFailure(int reason) {
        postPostExecute(false, reason);
    }

    private void postUpdateProgress(int progress) {
        postUpdateExecute(progress);
    }

    @Override
    public void cancel() {
        super.cancel();
        isCancel = true;
    }

    private String getSaveSourcePath(boolean isTest, String subTitle) {
        String saveSrcPath;
        if (isTest) {
            saveSrcPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + "temp.raw";
        } else {
            saveSrcPath = mActivity.getCacheDir() + "/" + "temp" + subTitle;
        }

        return saveSrcPath;
    }

    private String getSaveDestinationPath(boolean isTest) {
        String saveDstPath;

        if (isTest) {
            saveDstPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + "temp.mp4";
        } else {
            saveDstPath = mActivity.getCacheDir() + "/" + "temp.mp4";
        }
        return saveDstPath;
    }

    private String getSaveSourcePath(String subTitle) {
        String saveSrcPath=mFilePath+"/"+mFileName + subTitle;

        return saveSrcPath;
    }

    private String getSaveDestinationPath() {
        String saveDstPath = mFilePath+"/"+mFileName + ".mp4";
        return saveDstPath;
    }

    /**
     * Meaningful after success: the converted MP4 for RAW, otherwise the downloaded file.
     * mDestPath is empty until conversion starts.
     */
    public String getDownloadVideoPath(){
        if(mVideoType == Mp4Utils.VideoType.RAW){
            return mDestPath;
        }else{
            return mSrcPath;
        }
    }
}
