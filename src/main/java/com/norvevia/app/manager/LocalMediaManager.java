/*
 * Lists the .jpg or .mp4 files directly inside a directory, orders them newest first by
 * last-modified time, and wraps each one in a ClipsInfo holding a type code, its absolute path and
 * its timestamp. getSnapshots and getVideos follow the same path: a filtered listFiles call, null
 * replaced by an empty array, an in-place sort with the shared comparator, then conversion of each
 * file.
 */
package com.norvevia.app.manager;

import android.util.Log;

import com.norvevia.app.data.ClipsInfo;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;

public class LocalMediaManager implements ILocalMediaManager {

    private static final String TAG = LocalMediaManager.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Accepts names that end exactly in ".jpg". endsWith is case-sensitive, so "A.JPG" is
     * rejected. Only the name is tested, so a subdirectory whose name ends in ".jpg" also passes.
     */
    private FilenameFilter mImageFilter = new FilenameFilter() {
        final String[] filter = {
                ".jpg",
        };

        @Override
        public boolean accept(File dir, String filename) {
            for (int i = 0; i < filter.length; i++) {
                if (filename.endsWith(filter[i])) {
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Same suffix test as mImageFilter, for ".mp4" only.
     */
    private FilenameFilter mVideoFilter = new FilenameFilter() {
        final String[] filter = {
                ".mp4",
        };

        @Override
        public boolean accept(File dir, String filename) {
            for (int i = 0; i < filter.length; i++) {
                if (filename.endsWith(filter[i])) {
                    return true;
                }
            }
            return false;
        }
    };

    private ClipsInfo toImageClipsInfo(File imageFile) {
        ClipsInfo item = new ClipsInfo();
        // type 2: image
        item.setType(2);
        item.setLocation(imageFile.getAbsolutePath());
        // File.lastModified returns 0 if the file no longer exists or cannot be read, so such an
        // entry gets a zero date.
        item.setDateMillis(imageFile.lastModified());
        return item;
    }

    private ClipsInfo toVideoClipsInfo(File videoFile) {
        ClipsInfo item = new ClipsInfo();
        // type 3: video
        item.setType(3);
        item.setLocation(videoFile.getAbsolutePath());
        item.setDateMillis(videoFile.lastModified());
        return item;
    }

    @Override
    public ClipsInfo[] getSnapshots(File directory) {
        // listFiles returns null when the path is not a directory or cannot be read, so that case
        // yields a zero-length result rather than null.
        File[] imageFiles = directory.listFiles(mImageFilter);
        if (imageFiles == null) imageFiles = new File[0];
        imageFiles = sort(imageFiles);
        ClipsInfo[] items = new ClipsInfo[imageFiles.length];
        for (int i = 0; i < imageFiles.length; i++) {
            items[i] = toImageClipsInfo(imageFiles[i]);
        }
        return items;
    }

    @Override
    public ClipsInfo[] getVideos(File directory) {
        File[] videoFiles = directory.listFiles(mVideoFilter);
        if (videoFiles == null) videoFiles = new File[0];
        dumpFilesLastModified(videoFiles);
        videoFiles = sort(videoFiles);
        dumpFilesLastModified(videoFiles);
        ClipsInfo[] items = new ClipsInfo[videoFiles.length];
        for (int i = 0; i < videoFiles.length; i++) {
            items[i] = toVideoClipsInfo(videoFiles[i]);
        }
        return items;
    }

    private void dumpFilesLastModified(File[] files) {
    }

    /**
     * Orders descending by modification time: with f1=1000 and f2=3000, diff is 2000 and the
     * result is 1, so f1 sorts after f2. Only the sign is returned, because casting the long diff
     * to int could flip it for large gaps. Files with equal times compare as 0, and Arrays.sort on
     * objects is stable, so they keep their listFiles order.
     */
    private Comparator<File> fileSorter = new Comparator<File>() {
        @Override
        public int compare(File f1, File f2) {
            long diff = f2.lastModified() - f1.lastModified();
            Log.d(TAG, " f1=" + f1.lastModified() + " f2=" + f2.lastModified() + " diff=" + diff);
            return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
        }
    };

    /**
     * Sorts the given array in place and returns that same array.
     */
    private File[] sort(File[] files) {
        Arrays.sort(files, fileSorter);
        return files;
    }

}
