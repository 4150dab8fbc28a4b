/*
 * Parcelable value describing one playback entry: a file flag, a name, a path, extra text and a
 * long date. Fields are package-private and have getters only, so their values are set by code in
 * this package. The no-argument constructor leaves empty strings, false and a date of 0.
 */
package com.norvevia.c2c.extension.data;

import android.os.Parcel;
import android.os.Parcelable;

public class PlaybackFile implements Parcelable {

    boolean isFile = false;
    String fileName = "";
    String filePath = "";
    String fileExtra = "";
    long date;

    public PlaybackFile() {

    }

    protected PlaybackFile(Parcel in) {
        // The boolean travels as one byte, 1 for true and 0 for false, and fields are read in the
        // same order writeToParcel writes them.
        isFile = in.readByte() != 0;
        fileName = in.readString();
        filePath = in.readString();
        fileExtra = in.readString();
        date = in.readLong();
    }

    public boolean isFile() {
        return isFile;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileExtra() {
        return fileExtra;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getDate() {
        return date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isFile ? 1 : 0));
        dest.writeString(fileName);
        dest.writeString(filePath);
        dest.writeString(fileExtra);
        dest.writeLong(date);
    }

    public static final Creator<PlaybackFile> CREATOR = new Creator<PlaybackFile>() {
        @Override
        public PlaybackFile createFromParcel(Parcel in) {
            return new PlaybackFile(in);
        }

        @Override
        public PlaybackFile[] newArray(int size) {
            return new PlaybackFile[size];
        }
    };
}
