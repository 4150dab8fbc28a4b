package com.norvevia.common;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.support.annotation.StringRes;

import java.io.File;

/**
 * Where the session screen saves a camera's recordings and snapshots, and where the local clips
 * list reads them: a folder per app name and camera in the public Movies and Pictures folders.
 */
public class Paths {

    public static File getRecordingDirectory(Context context, @StringRes int appNameRes, String simplePeerId) {
        return getDirectory(context, Environment.DIRECTORY_MOVIES, appNameRes, simplePeerId);
    }

    public static File getSnapshotDirectory(Context context, @StringRes int appNameRes, String simplePeerId) {
        return getDirectory(context, Environment.DIRECTORY_PICTURES, appNameRes, simplePeerId);
    }

    /**
     * Created when missing, as callers list it at once.
     */
    private static File getDirectory(Context context, String type, int appNameRes, String simplePeerId) {
        File directory = new File(Environment.getExternalStoragePublicDirectory(type),
                context.getString(appNameRes) + File.separator + simplePeerId);
        directory.mkdirs();
        return directory;
    }

    /**
     * Adds the file to the media store, so gallery apps show it.
     */
    public static void mediaScan(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
