package com.dalmetor.downloader.db;

import com.dalmetor.downloader.beans.VideoInfo;

import java.util.List;

/**
 * Access to stored download tasks as VideoInfo; findCompletedByVideoUrl fetches a single
 * task by its video URL.
 */
public interface DownloadTaskDao {
    List<Long> insertAll(List<VideoInfo> tasks);
    int update(VideoInfo task);
    int updateBatch(List<VideoInfo> tasks);
    int delete(VideoInfo task);
    int deleteBatch(List<VideoInfo> tasks);
    void clearAll();
    long sumCompletedSizes();
    VideoInfo findCompletedByVideoUrl(String videoUrl);
    List<VideoInfo> getStoppedByNetwork();
    List<VideoInfo> getByStatus(int status);
    List<VideoInfo> getUncompleted();
    int countByStatus(int status);
}
