/*
 * Contract for raw-to-MP4 conversion from source and config paths, subtitle lookup, and an
 * index-file format check.
 */
package com.norvevia.utils;

public interface IMp4Utils {
    boolean transferRawToMp4(String sourceFilePath, String confFilePath);

    String getFileSubTitle();

    Mp4Utils.VideoType checkURLFileFormat(String indexFilePath);
}
