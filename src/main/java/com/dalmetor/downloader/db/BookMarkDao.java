package com.dalmetor.downloader.db;

import com.dalmetor.downloader.beans.VideoItem;

import java.util.List;

/**
 * 书签Dao
 */
public interface BookMarkDao {

    /**
     * Bookmarks are stored as VideoItem, and the item's position maps to the row id.
     */
    long insertBookMark(VideoItem videoItem);

    List<VideoItem> getAllBookMarks();

    List<VideoItem> getBookMarksByUrl(String bookUrl);

    int deleteBookMark(VideoItem videoItem);
}
