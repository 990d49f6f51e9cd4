/*
 * Offers static shortcuts over the shared AppDatabase so callers need no DAO handles. Video
 * records, tabs and bookmarks each go through a DAO captured once when the class is first
 * initialized, while history is reached through a fresh lookup. Most methods pass their argument
 * straight to one DAO call and return its result unchanged.
 */
package com.dalmetor.downloader.db;

import com.dalmetor.downloader.beans.TabInfo;
import com.dalmetor.downloader.beans.VideoInfo;
import com.dalmetor.downloader.beans.VideoItem;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.util.List;

/**
 * 数据库访问
 */

public class DbAccess {

    /**
     * These initializers call AppDatabase.getInstance() when DbAccess is first used, so that first
     * use builds the database and needs the application context to be ready.
     */
    private static DownloadTaskDao videoDao = AppDatabase.getInstance().videoDao();
    private static TabInfoDao tabDao = AppDatabase.getInstance().tabDao();
    private static BookMarkDao bookMarkDao = AppDatabase.getInstance().bookMarkDao();

    public static BookMarkDao getBookMarkDao() {
        return bookMarkDao;
    }

    public static List<VideoInfo> getUncompletedVideos(){
        return videoDao.getUncompleted();
    }

    public static List<VideoInfo> getCompletedVideos(){
        // getCompletedVideos and countCompletedVideos filter on the same
        // FileDownloadStatus.completed constant from the FileDownloader library.
        return videoDao.getByStatus(FileDownloadStatus.completed);
    }

    public static int countCompletedVideos(){
        return videoDao.countByStatus(FileDownloadStatus.completed);
    }

    public static List<VideoInfo> getStoppedByNetworkVideos(){
        return videoDao.getStoppedByNetwork();
    }

    public static long getCompletedVideosSize(){
        return videoDao.sumCompletedSizes();
    }

    public static void clearAll(){
        // Video records are cleared first and history second, as two separate DAO calls with no
        // shared transaction; tabs and bookmarks are left untouched.
        videoDao.clearAll();
        AppDatabase.getInstance().historyDao().clearHistory();
    }

    public static VideoInfo getCompletedVideoByVideoUrl(String videoUrl){
        return videoDao.findCompletedByVideoUrl(videoUrl);
    }

    public static List<Long> insertVideos(List<VideoInfo> videos){
        return videoDao.insertAll(videos);
    }

    public static int updateVideo(VideoInfo videoInfo){
        return videoDao.update(videoInfo);
    }

    public static int deleteVideos(List<VideoInfo> videos){
        return videoDao.deleteBatch(videos);
    }

    public static int updateVideos(List<VideoInfo> videos){
        return videoDao.updateBatch(videos);
    }

    public static int deleteVideo(VideoInfo videoInfo){
        return videoDao.delete(videoInfo);
    }

    public static long insertTab(TabInfo tabInfo){
        return tabDao.insert(tabInfo);
    }

    public static List<TabInfo> getAllTabs(){
        return tabDao.getAll();
    }

    public static List<VideoItem> getBookMarksByUrl(String url){
        return bookMarkDao.getBookMarksByUrl(url);
    }
}
