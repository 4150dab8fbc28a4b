package com.norvevia.app.manager;

import com.norvevia.app.data.ClipsInfo;

import java.io.File;

/**
 * Lists the video and snapshot clip files found in a given directory.
 */
public interface ILocalMediaManager
{
    /**
     * 取回当前目录中的所有视频文件
     *
     * @param dir       路径根目录
     * @return          视频文件信息
     */
    ClipsInfo[] getVideos(File dir);

    /**
     * 取回当前目录中的所有截图文件
     *
     * @param dir       路径根目录
     * @return          截图文件信息
     */
    ClipsInfo[] getSnapshots(File dir);
}
