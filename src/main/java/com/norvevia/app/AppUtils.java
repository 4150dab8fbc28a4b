package com.norvevia.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.govideo.govideo.R;
import com.norvevia.app.config.AppConfig;
import com.norvevia.app.data.ClipsInfo;
import com.norvevia.utils.UnhandledException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Screen transitions ("Anime": the new screen slides in from the right, or from the left going
 * back), and small helpers shared by the app.
 */
public class AppUtils {

    public static void startActivityWithAnime(Activity activity, Intent intent) {
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public static void startActivityWithInverseAnime(Activity activity, Intent intent) {
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public static void startActivityForResultWithAnime(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public static void startActivityForResultWithInverseAnime(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public static void finishActivityWithAnime(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Returns RESULT_OK with data to the caller.
     */
    public static void finishActivityForResultWithAnime(Activity activity, Intent data) {
        activity.setResult(Activity.RESULT_OK, data);
        finishActivityWithAnime(activity);
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new UnhandledException(e);
        }
    }

    /**
     * The phone's maker and model, e.g. "Acme A1"; the maker is left out when the model already
     * starts with it. Reads only Build, so it works before MainApplication is set up.
     */
    public static String getDefaultDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase(Locale.US).startsWith(manufacturer.toLowerCase(Locale.US))) {
            return model;
        }
        return manufacturer + " " + model;
    }

    /**
     * A file name in the app's files folder (no path separator), for Context.getFileStreamPath.
     */
    public static String getCameraThumbnailFileName(String peerId) {
        return AppConfig.CAMERA_THUMBNAIL_PREFIX + peerId;
    }

    /**
     * Whole seconds elapsed since startMillis (a System.currentTimeMillis value).
     */
    public static int getSessionTimeInINT(long startMillis) {
        return (int) ((System.currentTimeMillis() - startMillis) / 1000);
    }

    /**
     * "HH:MM:SS", e.g. 3725 gives "01:02:05".
     */
    public static String calculateRecordTime(int seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text.
     */
    public static String getMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new UnhandledException(e);
        }
    }

    /**
     * first followed by second; either may be null (no items).
     */
    public static ClipsInfo[] combineTwoClipsInfoArray(ClipsInfo[] first, ClipsInfo[] second) {
        ClipsInfo[] a = first == null ? new ClipsInfo[0] : first;
        ClipsInfo[] b = second == null ? new ClipsInfo[0] : second;
        ClipsInfo[] result = new ClipsInfo[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }
}
