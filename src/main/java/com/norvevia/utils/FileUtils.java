/*
 * Static helpers that build a time-stamped file name and delete a file by path, logging under the
 * class name when the path is empty or the file is missing.
 */
package com.norvevia.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {
    private static final boolean DEBUG = true;
    public static final String TAG = FileUtils.class.getSimpleName();

    /**
     * 文件名+下划线+时间+文件类型
     * @param prefix 文件名前缀，可以为null
     * @param suffix 文件类型后缀，比如mp4，可以为null
     * @param timeInMillis in millis format
     * @return 加时间功能的新文件名，暂不考虑防重功能，比如加扰码
     */
    public static String getFormattedName(String prefix, String suffix, long timeInMillis){
        // A null prefix adds no underscore; prefix clip with suffix mp4 yields clip_ followed by
        // the yyyy-MM-dd HH.mm.ss time, then .mp4.
        String name = "";
        if (prefix != null) {
            name = prefix+"_";
        }
        if (suffix != null) {
            suffix = "." + suffix;
        } else {
            suffix = "";
        }
        // The time is formatted in the device's default time zone and locale, with dots instead of
        // colons in the time part.
        SimpleDateFormat timeFmt = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss", Locale.getDefault());

        Date date = new Date(timeInMillis);
        name += timeFmt.format(date) + suffix;
        return name;
    }

    /**
     * 删除文件
     */
    public static boolean deleteFile(String zPath) {

        // An empty path or a missing file returns false without touching the disk; otherwise the
        // result is whatever File.delete returns.
        if(TextUtils.isEmpty(zPath)) {
            Log.e(TAG, "No target file path!!");
            return false;
        }
        File file = new File(zPath);
        if(!file.exists()) {
            Log.e(TAG, "No target file path!!");
            return false;
        }
        return file.delete();
    }
}
