/*
 * Declares bookmark operations on VideoItem: an insert returning a long, two list queries and a
 * delete returning an int.
 */
package com.dalmetor.downloader.db;

import com.dalmetor.downloader.beans.VideoItem;

import java.util.List;

/**
 * 书签Dao
 */
public interface BookMarkDao {

    long insertBookMark(VideoItem videoItem);

    List<VideoItem> getAllBookMarks();

    List<VideoItem> getBookMarksByUrl(String bookUrl);

    int deleteBookMark(VideoItem videoItem);
}
