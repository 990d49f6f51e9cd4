package com.dalmetor.downloader.util;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.liulishuo.filedownloader.a_2;
import com.liulishuo.filedownloader.m;
import com.liulishuo.filedownloader.r;
import com.dalmetor.downloader.MyApplication;
import com.dalmetor.downloader.beans.DownloadInfo;
import com.dalmetor.downloader.beans.VideoInfo;
import com.dalmetor.downloader.beans.VideoNotification;
import com.dalmetor.downloader.db.DbAccess;
import com.dalmetor.network.util.Logger;
import com.dalmetor.network.util.PreferenceCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide singleton. It keeps a VideoInfo per video URL until the completion DB update, and
 * relays every callback to listeners on the main thread.
 */
public class DownloadManager {
    private static final String TAG = "f";
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ConcurrentHashMap<String, VideoInfo> taskInfos = new ConcurrentHashMap<>();
    /**
     * One adapter is shared by all tasks, so a single TaskRegistry holds every notification.
     */
    private TaskListenerAdapter adapter = new TaskListenerAdapter(new TaskRegistry()) {
        @Override
        protected DownloadNotification createNotification(a_2 taskModel) {
            // The notification id is task.e(), the same value that is stored as the VideoInfo id.
            return new VideoNotification(taskModel.e(),
                    taskModel.k(), "");
        }

        @Override
        public void finishTask(a_2 taskModel) {
            super.finishTask(taskModel);
        }

        @Override
        protected void c(a_2 task) {
            // super runs first, so the notification is finished before listeners are told and the
            // DB is updated.
            super.c(task);
            Logger.info(TAG, "completed: task status:" + task.s() + ",id=" + task.e() + ",currThread=" + Thread.currentThread().getName());
            notifyListeners(task);
            // This is also called from b(). The first call removes the entry from taskInfos, so a
            // second call for the same task finds nothing and does nothing.
            updateDbCompletedTask(task);
        }

        @Override
        protected void a(a_2 task, Throwable ex) {
            super.a(task, ex);
            Logger.info(TAG, "error: task status:" + task.s() + ",id=" + task.e() + ",e=" + ex.getMessage() + ",currThread=" + Thread.currentThread().getName());
            notifyListeners(task);
        }

        @Override
        protected void a(a_2 task, String etag, boolean isContinue, long soFarBytes, long totalBytes) {
            super.a(task, etag, isContinue, soFarBytes, totalBytes);
            Logger.info(TAG, "connected: task status:" + task.s() + ",id=" + task.e() + ",eTag=" + etag + ",isContinue=" + isContinue + ",soFarBytes=" + soFarBytes + ",totalBytes=" + totalBytes + ",currThread=" + Thread.currentThread().getName());
            notifyListeners(task);
        }

        @Override
        protected void d(a_2 task) {
            super.d(task);
            Logger.info(TAG, "warn: task status:" + task.s() + ",id=" + task.e() + ",currThread=" + Thread.currentThread().getName());
            notifyListeners(task);
        }

        @Override
        protected void a(a_2 task, long soFarBytes, long totalBytes) {
            super.a(task, soFarBytes, totalBytes);
            Logger.info(TAG, "pending: task status:" + task.s() + ",id=" + task.e() + ",soFarBytes=" + soFarBytes + ",totalBytes=" + totalBytes + ",currThread=" + Thread.currentThread().getName());
            notifyListeners(task);
        }

        @Override
        protected void b(a_2 task, long soFarBytes, long totalBytes) {
            super.b(task, soFarBytes, totalBytes);
            Logger.info(TAG, "progress: task status:" + task.s() + ",id=" + task.e() + ",soFarBytes=" + soFarBytes + ",totalBytes=" + totalBytes + ",currThread=" + Thread.currentThread().getName());
            notifyListeners(task);
        }

        @Override
        protected void c(a_2 task, long soFarBytes, long totalBytes) {
            super.c(task, soFarBytes, totalBytes);
            Logger.info(TAG, "paused: task status:" + task.s() + ",id=" + task.e() + ",soFarBytes=" + soFarBytes + ",totalBytes=" + totalBytes + ",currThread=" + Thread.currentThread().getName());
            notifyListeners(task);
        }

        @Override
        protected void b(a_2 task) throws Throwable {
            super.b(task);
            Logger.info(TAG, "blockComplete: task status:" + task.s() + ",id=" + task.e() + ",currThread=" + Thread.currentThread().getName());
            notifyListeners(task);
            updateDbCompletedTask(task);
        }

        @Override
        protected void a(a_2 task, Throwable ex, int retryingTimes, long soFarBytes) {
            super.a(task, ex, retryingTimes, soFarBytes);
            Logger.info(TAG, "retry: task status:" + task.s() + ",id=" + task.e() + ",currThread=" + Thread.currentThread().getName());
            notifyListeners(task);
        }

        @Override
        protected void a(a_2 task) {
            super.a(task);
            Logger.info(TAG, "started: task status:" + task.s() + ",id=" + task.e() + ",currThread=" + Thread.currentThread().getName());
            notifyListeners(task);
        }
    };

    /**
     * The holder class creates the instance on the first getInstance call, and class
     * initialization makes that thread-safe.
     */
    private static final class SingletonHolder {
        private static final DownloadManager INSTANCE = new DownloadManager();
    }

    public static DownloadManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 开始下载
     */
    public void startDownload(final List<DownloadInfo> infos) {
        final m queueSet = new m(adapter);
        final List<a_2> downloadTasks = new ArrayList<>();
        // Defaults: only-WiFi is on and 3 network threads are used.
        final boolean isOnlyWifi = PreferenceCache.getInstance().getBoolean("com.dalmetor.downloaderplay.key_is_only_wifi", true);
        final int maxThreadCount = PreferenceCache.getInstance().getInt("com.dalmetor.downloaderplay.key_max_network_thread_count", 3);
        final r downloader;
        (downloader = r.a()).a(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, "bindService run: currThread=" + Thread.currentThread().getName());
                downloader.b(maxThreadCount);
                final List<VideoInfo> videoInfos = new ArrayList<>();
                for (int i = 0; i < infos.size(); i++) {
                    DownloadInfo downloadInfo = infos.get(i);
                    // The target path is the download location plus the name with no separator
                    // added. This relies on the location ending with a separator, as the default
                    // directory does.
                    a_2 task = downloader
                            .a(downloadInfo.getPath())
                            .a(AppHelper.getDownloadLocation() + downloadInfo.getName(), false)
                            .b(100)
                            .c(1000)
                            .a(1000)
                            .c(isOnlyWifi)
                            .a(true)
                            .a((Object) downloadInfo.getUrl());
                    downloadTasks.add(task);
                    final VideoInfo videoInfo = new VideoInfo();
                    videoInfo.setId(task.e());
                    videoInfo.setFilePath(task.i());
                    videoInfo.setVideoUrl(downloadInfo.getPath());
                    videoInfo.setName(downloadInfo.getName());
                    videoInfo.setPageUrl(downloadInfo.getUrl());
                    // Every new entry is recorded with status 1 before the queue starts.
                    videoInfo.setStatus((byte) 1);
                    videoInfo.setSize(downloadInfo.getTotalBytes());
                    videoInfos.add(videoInfo);
                    // Keyed by video URL, so a second download of the same URL replaces the
                    // earlier entry. Only the latest entry gets its DB row updated on completion.
                    taskInfos.put(videoInfo.getVideoUrl(), videoInfo);
                }
                queueSet.a(downloadTasks);
                queueSet.a(3);
                queueSet.a();
                // The DB insert runs on the executor. A null result is only logged.
                AppExecutors.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        List<Long> insert = DbAccess.insertVideos(videoInfos);
                        if (insert != null) {
                            Logger.info(TAG, "startDownload: insert new videoinfos into db, insert size=" + insert.size());
                            for (Long row : insert) {
                                Logger.info(TAG, "startDownload: insert new videoinfos into db, insert id=" + row);
                            }
                        } else {
                            Logger.info(TAG, "startDownload: insert new videoinfos into db, insert=" + insert);
                        }
                    }
                });
            }
        });
    }

    /**
     * 下载任务完成，更新db
     */
    private synchronized void updateDbCompletedTask(final a_2 task) {
        Logger.info(TAG, "post completed updateDbCompletedTask");
        final Collection<VideoInfo> values = taskInfos.values();
        for (final VideoInfo video : values) {
            // The map is keyed by URL, so the matching id is found by a linear scan.
            if (task.e() == video.getId()) {
                video.setSize(task.r());
                video.setProgress(task.o());
                video.setSize(task.q());
                video.setStatus(task.s());
                // Duration extraction and the DB write run on the executor. The event is posted
                // after the update and carries the same VideoInfo.
                AppExecutors.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        video.setDuration(getVideoDuration(video.getFilePath()));
                        Logger.info(TAG, "post completed updateDbCompletedTask update taskid = " + task.e() + " completed");
                        int update = DbAccess.updateVideo(video);
                        Logger.info(TAG, "updateDbCompletedTask update db, id=" + video.getId() + ", update=" + update);
                        Logger.info(TAG, "post completed updateDbCompletedTask post taskid = " + task.e() + " completed");
                        org.greenrobot.eventbus.c.a().c(video);
                    }
                });
                // Removing through the values view removes the map entry. ConcurrentHashMap
                // iterators tolerate this, and the loop stops right after.
                values.remove(video);
                break;
            }
        }
    }

    /**
     * 获取视频时长
     */
    private long getVideoDuration(String filePath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        // Stays -1 when the file cannot be read or has no duration metadata. Parsing a null value
        // throws, and that exception is caught. Otherwise the duration is in milliseconds.
        long duration = -1;
        try {
            mmr.setDataSource(MyApplication.getInstance(), Uri.fromFile(new File(filePath)));
            duration = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The retriever is always released. A RuntimeException from release is ignored.
            try {
                mmr.release();
            } catch (RuntimeException ignored) {
            }
        }
        return duration;
    }


    public interface DownloadListener {
        void onTaskChanged(a_2 task);
    }

    private List<DownloadListener> listeners = new ArrayList<>();

    private void notifyListeners(final a_2 task) {
        Logger.info(TAG, "update: task: id=" + task.e() + ",status=" + task.s() + ",errorCause=" + task.u() + task.v());
        // Each listener is posted to the main looper, so onTaskChanged always runs on the main
        // thread, after this method returns.
        for (final DownloadListener listener : listeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onTaskChanged(task);
                }
            });
        }
    }

    public void addListener(DownloadListener listener) {
        // A listener already present, by equals, is not added again.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean removeListener(DownloadListener listener) {
        return listeners.remove(listener);
    }

    public Integer getTaskById(int downLoadId) {
        return r.a().a(downLoadId);
    }

    public boolean hasDownloadTask(VideoInfo info) {
        return r.a().a(info.getId(), info.getFilePath());
    }

    public int addTask(VideoInfo info) {
        final boolean isOnlyWifi = PreferenceCache.getInstance().getBoolean("com.dalmetor.downloaderplay.key_is_only_wifi", true);
        taskInfos.put(info.getVideoUrl(), info);
        // Differs from addResumeTask only in the a(boolean) flag, which is false here and true
        // there. The VideoInfo is registered first so the completion update can find it. The
        // returned int is what addTasks collects as the download id.
        return r.a().a(info.getVideoUrl()).a(info.getFilePath(), false).a(adapter).b(100).c(1000).a(1000).a(false).c(isOnlyWifi).a((Object) info.getPageUrl()).d(3).c();
    }

    public int addResumeTask(VideoInfo info) {
        final boolean isOnlyWifi = PreferenceCache.getInstance().getBoolean("com.dalmetor.downloaderplay.key_is_only_wifi", true);
        taskInfos.put(info.getVideoUrl(), info);
        return r.a().a(info.getVideoUrl()).a(info.getFilePath(), false).a(adapter).b(100).c(1000).a(1000).a(true).c(isOnlyWifi).a((Object) info.getPageUrl()).d(3).c();
    }

    public List<Integer> getTasks(List<VideoInfo> infos) {
        List<Integer> taskIds = new ArrayList<>();
        // Iterates over a snapshot, so later changes to the caller's list do not affect the loop.
        List<VideoInfo> list = new ArrayList<>(infos);
        for (VideoInfo info : list) {
            taskIds.add(getTaskById(info.getId()));
        }
        return taskIds;
    }

    public List<Integer> addTasks(List<VideoInfo> infos) {
        List<VideoInfo> list = new ArrayList<>(infos);
        List<Integer> taskIds = new ArrayList<>();
        for (VideoInfo info : list) {
            final int downId = addTask(info);
            taskIds.add(downId);
        }
        return taskIds;
    }
}
