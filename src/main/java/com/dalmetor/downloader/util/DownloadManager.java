/*
 * Singleton that starts, pauses, clears and restarts FileDownloader tasks and keeps the app's
 * database and UI in step with them. Each started task gets a VideoInfo in taskInfos, keyed by
 * video URL. One shared listener adapter forwards each library callback to the registered
 * DownloadListeners on the main thread. On completion it updates the matching VideoInfo, writes it
 * to the database on a background executor and posts it over EventBus. startDownload must bind the
 * downloader service before it creates tasks, so its work runs inside the bind callback.
 */
package com.dalmetor.downloader.util;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.dalmetor.downloader.MyApplication;
import com.dalmetor.downloader.beans.DownloadInfo;
import com.dalmetor.downloader.beans.VideoInfo;
import com.dalmetor.downloader.db.DbAccess;
import com.dalmetor.network.util.Logger;
import com.dalmetor.network.util.PreferenceCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager {
    private static final String TAG = "DownloadManager";
    /**
     * Library callbacks can arrive on worker threads, and posting through this handler puts
     * listener calls on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The map is keyed by video URL, so a second task for the same URL replaces the earlier info.
     * The completion path scans the values by task id and removes the match.
     */
    private final ConcurrentHashMap<String, VideoInfo> taskInfos = new ConcurrentHashMap<>();
    /**
     * One adapter serves every task, both queue-set and individually created ones. Each override
     * calls super first, so the inherited notification bookkeeping runs before logging and
     * listener dispatch.
     */
    private TaskListenerAdapter adapter = new TaskListenerAdapter(new TaskRegistry()) {
        @Override
        protected DownloadNotification createNotification(BaseDownloadTask taskModel) {
            // The notification id is task.getId(), the same value that is stored as the VideoInfo id.
            return new com.dalmetor.downloader.beans.DownloadNotification(taskModel.getId(),
                    taskModel.getFilename(), "");
        }

        @Override
        public void finishTask(BaseDownloadTask taskModel) {
            super.finishTask(taskModel);
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            super.completed(task);
            Logger.info(TAG, "completed: task status:" + task.getStatus() + ",id=" + task.getId() + ",currThread=" + Thread.currentThread().getName());
            notifyListeners(task);
            // This is also called from blockComplete(). The first call removes the entry from taskInfos, so a
            // second call for the same task finds nothing and does nothing.
            updateDbCompletedTask(task);
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable ex) {
            // Errors reach listeners but leave the database alone, and the task's entry stays in
            // taskInfos.
            super.error(task, ex);
            Logger.info(TAG, "error: task status:" + task.getStatus() + ",id=" + task.getId() + ",e=" + ex.getMessage() + ",currThread=" + Thread.currentThread().getName());
            notifyListeners(task);
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, long soFarBytes, long totalBytes) {
            super.connected(task, etag, isContinue, soFarBytes, totalBytes);
            Logger.info(TAG, "connected: task status:" + task.getStatus() + ",id=" + task.getId() + ",eTag=" + etag + ",isContinue=" + isContinue + ",soFarBytes=" + soFarBytes + ",totalBytes=" + totalBytes + ",currThread=" + Thread.currentThread().getName());
            notifyListeners(task);
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            super.warn(task);
            Logger.info(TAG, "warn: task status:" + task.getStatus() + ",id=" + task.getId() + ",currThread=" + Thread.currentThread().getName());
            notifyListeners(task);
        }

        @Override
        protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
            super.pending(task, soFarBytes, totalBytes);
            Logger.info(TAG, "pending: task status:" + task.getStatus() + ",id=" + task.getId() + ",soFarBytes=" + soFarBytes + ",totalBytes=" + totalBytes + ",currThread=" + Thread.currentThread().getName());
            notifyListeners(task);
        }

        @Override
        protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
            super.progress(task, soFarBytes, totalBytes);
            Logger.info(TAG, "progress: task status:" + task.getStatus() + ",id=" + task.getId() + ",soFarBytes=" + soFarBytes + ",totalBytes=" + totalBytes + ",currThread=" + Thread.currentThread().getName());
            notifyListeners(task);
        }

        @Override
        protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
            super.paused(task, soFarBytes, totalBytes);
            Logger.info(TAG, "paused: task status:" + task.getStatus() + ",id=" + task.getId() + ",soFarBytes=" + soFarBytes + ",totalBytes=" + totalBytes + ",currThread=" + Thread.currentThread().getName());
            notifyListeners(task);
        }

        @Override
        protected void blockComplete(BaseDownloadTask task) throws Throwable {
            // Runs the same listener dispatch and completion update as completed(). The inherited
            // TaskListenerAdapter version of blockComplete does nothing.
            super.blockComplete(task);
            Logger.info(TAG, "blockComplete: task status:" + task.getStatus() + ",id=" + task.getId() + ",currThread=" + Thread.currentThread().getName());
            notifyListeners(task);
            updateDbCompletedTask(task);
        }

        @Override
        protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, long soFarBytes) {
            super.retry(task, ex, retryingTimes, soFarBytes);
            Logger.info(TAG, "retry: task status:" + task.getStatus() + ",id=" + task.getId() + ",currThread=" + Thread.currentThread().getName());
            notifyListeners(task);
        }

        @Override
        protected void started(BaseDownloadTask task) {
            super.started(task);
            Logger.info(TAG, "started: task status:" + task.getStatus() + ",id=" + task.getId() + ",currThread=" + Thread.currentThread().getName());
            notifyListeners(task);
        }
    };

    private static final class SingletonHolder {
        /**
         * Holder idiom: the instance is built on the first getInstance call, and class
         * initialization makes that thread-safe.
         */
        private static final DownloadManager INSTANCE = new DownloadManager();
    }

    public static DownloadManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 开始下载
     */
    public void startDownload(final List<DownloadInfo> infos) {
        final FileDownloadQueueSet queueSet = new FileDownloadQueueSet(adapter);
        final List<BaseDownloadTask> downloadTasks = new ArrayList<>();
        // Both settings are read once per call. Wi-Fi-only defaults to true, and the network
        // thread limit defaults to 3.
        final boolean isOnlyWifi = PreferenceCache.getInstance().getBoolean("com.dalmetor.downloaderplay.key_is_only_wifi", true);
        final int maxThreadCount = PreferenceCache.getInstance().getInt("com.dalmetor.downloaderplay.key_max_network_thread_count", 3);
        // Tasks are created in the bindService callback, which runs once the download service is
        // connected, so everything below happens after this method returns.
        final FileDownloader downloader;
        (downloader = FileDownloader.getImpl()).bindService(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, "bindService run: currThread=" + Thread.currentThread().getName());
                // The thread limit applies to the whole downloader, not only to this batch.
                downloader.setMaxNetworkThreadCount(maxThreadCount);
                final List<VideoInfo> videoInfos = new ArrayList<>();
                for (int i = 0; i < infos.size(); i++) {
                    DownloadInfo downloadInfo = infos.get(i);
                    // Each file goes to download location plus name with no separator added.
                    // Progress callbacks are capped at 100 per task and kept at least 1000 ms
                    // apart. Force re-download means an existing target file does not end the task
                    // at once. The page URL rides along as the tag.
                    BaseDownloadTask task = downloader
                            .create(downloadInfo.getPath())
                            .setPath(AppHelper.getDownloadLocation() + downloadInfo.getName(), false)
                            .setCallbackProgressTimes(100)
                            .setCallbackProgressMinInterval(1000)
                            .setMinIntervalUpdateSpeed(1000)
                            .setWifiRequired(isOnlyWifi)
                            .setForceReDownload(true)
                            .setTag(downloadInfo.getUrl());
                    downloadTasks.add(task);
                    final VideoInfo videoInfo = new VideoInfo();
                    // The library's task id becomes the VideoInfo id, which updateDbCompletedTask
                    // later matches on.
                    videoInfo.setId(task.getId());
                    videoInfo.setFilePath(task.getTargetFilePath());
                    videoInfo.setVideoUrl(downloadInfo.getPath());
                    videoInfo.setName(downloadInfo.getName());
                    videoInfo.setPageUrl(downloadInfo.getUrl());
                    // The first database row is pending, with the size DownloadInfo reported. Real
                    // byte counts are filled in at completion.
                    videoInfo.setStatus(FileDownloadStatus.pending);
                    videoInfo.setSize(downloadInfo.getTotalBytes());
                    videoInfos.add(videoInfo);
                    taskInfos.put(videoInfo.getVideoUrl(), videoInfo);
                }
                // downloadTogether runs the tasks in parallel. The retry count is set before
                // start, so every task in the batch gets three automatic retries.
                queueSet.downloadTogether(downloadTasks);
                queueSet.setAutoRetryTimes(3);
                queueSet.start();
                AppExecutors.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The insert is queued on the app executor after the queue has started,
                        // and a null result is only logged.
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
    private synchronized void updateDbCompletedTask(final BaseDownloadTask task) {
        Logger.info(TAG, "post completed updateDbCompletedTask");
        // The method is synchronized, so completion calls for one task run one at a time, and only
        // the first still finds its entry.
        final Collection<VideoInfo> values = taskInfos.values();
        for (final VideoInfo video : values) {
            if (task.getId() == video.getId()) {
                video.setSize(task.getSpeed());
                // Progress becomes the bytes received through the long-valued large-file API, and
                // status becomes the library's final status.
                video.setProgress(task.getLargeFileSoFarBytes());
                video.setSize(task.getLargeFileTotalBytes());
                video.setStatus(task.getStatus());
                // Reading duration opens the file with MediaMetadataRetriever, so that step, the
                // database update and the EventBus post all run on the executor, off the callback
                // thread.
                AppExecutors.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        video.setDuration(getVideoDuration(video.getFilePath()));
                        Logger.info(TAG, "post completed updateDbCompletedTask update taskid = " + task.getId() + " completed");
                        int update = DbAccess.updateVideo(video);
                        Logger.info(TAG, "updateDbCompletedTask update db, id=" + video.getId() + ", update=" + update);
                        Logger.info(TAG, "post completed updateDbCompletedTask post taskid = " + task.getId() + " completed");
                        org.greenrobot.eventbus.EventBus.getDefault().post(video);
                    }
                });
                // Removing through the values view deletes the map entry, which ConcurrentHashMap
                // allows during iteration. break stops at the first match.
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
        // Stays -1 when the data source cannot be set or the duration is missing, since
        // parseLong(null) throws.
        long duration = -1;
        try {
            mmr.setDataSource(MyApplication.getInstance(), Uri.fromFile(new File(filePath)));
            duration = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The retriever is always released. An exception from release is ignored.
            try {
                mmr.release();
            } catch (Exception ignored) {
            }
        }
        return duration;
    }


    /**
     * Receives every state change of every task through the shared adapter, always on the main
     * thread.
     */
    public interface DownloadListener {
        void onTaskChanged(BaseDownloadTask task);
    }

    private List<DownloadListener> listeners = new ArrayList<>();

    private void notifyListeners(final BaseDownloadTask task) {
        Logger.info(TAG, "update: task: id=" + task.getId() + ",status=" + task.getStatus() + ",errorCause=" + task.getErrorCause() + task.getTag());
        // One runnable is posted per listener. The task object is shared, so a listener sees its
        // state when the runnable runs, not when the callback fired.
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
        // A listener already present by equals is not added again.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean removeListener(DownloadListener listener) {
        // Returns true only when the listener was registered.
        return listeners.remove(listener);
    }

    public Integer pauseTask(int downloadId) {
        // Returns the library's result for pausing that download id.
        return FileDownloader.getImpl().pause(downloadId);
    }

    public boolean clearTask(VideoInfo info) {
        // Asks the library to clear the state stored for this id and file path.
        return FileDownloader.getImpl().clear(info.getId(), info.getFilePath());
    }

    public int addTask(VideoInfo info) {
        final boolean isOnlyWifi = PreferenceCache.getInstance().getBoolean("com.dalmetor.downloaderplay.key_is_only_wifi", true);
        taskInfos.put(info.getVideoUrl(), info);
        // Differs from addResumeTask only in the setForceReDownload flag, which is false here and true
        // there. The VideoInfo is registered first so the completion update can find it. The
        // returned int is what addTasks collects as the download id.
        return FileDownloader.getImpl().create(info.getVideoUrl()).setPath(info.getFilePath(), false).setListener(adapter).setCallbackProgressTimes(100).setCallbackProgressMinInterval(1000).setMinIntervalUpdateSpeed(1000).setForceReDownload(false).setWifiRequired(isOnlyWifi).setTag(info.getPageUrl()).setAutoRetryTimes(3).start();
    }

    public int addResumeTask(VideoInfo info) {
        final boolean isOnlyWifi = PreferenceCache.getInstance().getBoolean("com.dalmetor.downloaderplay.key_is_only_wifi", true);
        // Registers the info first, the same way as addTask. With force re-download on, an
        // existing target file does not count as already done.
        taskInfos.put(info.getVideoUrl(), info);
        return FileDownloader.getImpl().create(info.getVideoUrl()).setPath(info.getFilePath(), false).setListener(adapter).setCallbackProgressTimes(100).setCallbackProgressMinInterval(1000).setMinIntervalUpdateSpeed(1000).setForceReDownload(true).setWifiRequired(isOnlyWifi).setTag(info.getPageUrl()).setAutoRetryTimes(3).start();
    }

    public List<Integer> pauseTasks(List<VideoInfo> infos) {
        List<Integer> taskIds = new ArrayList<>();
        // Iterates over a copy of the input list.
        List<VideoInfo> list = new ArrayList<>(infos);
        for (VideoInfo info : list) {
            // Results come back one per input, in input order.
            taskIds.add(pauseTask(info.getId()));
        }
        return taskIds;
    }

    public List<Integer> addTasks(List<VideoInfo> infos) {
        List<VideoInfo> list = new ArrayList<>(infos);
        List<Integer> taskIds = new ArrayList<>();
        for (VideoInfo info : list) {
            // Collects each addTask result, in input order.
            taskIds.add(addTask(info));
        }
        return taskIds;
    }
}
