/*
 * Declares history operations on VideoSource: an insert returning a long, a paged read by start
 * and limit, a clear, and a delete returning an int.
 */
package com.dalmetor.downloader.db;

import com.dalmetor.downloader.beans.VideoSource;

import java.util.List;

/**
 * 浏览记录
 */
public interface HistoryDao {

    long insertHistory(VideoSource videoSource);

    List<VideoSource> getHistoryPage(int start, int limit);

    void clearHistory();

    int deleteHistory(VideoSource videoSource);
}
