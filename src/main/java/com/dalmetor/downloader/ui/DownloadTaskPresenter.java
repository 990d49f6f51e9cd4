/*
 * Keeps an in-memory list of unfinished downloads in step with a list screen, with downloader
 * progress events, with network changes and with the database. loadTasks fills the list from the
 * database off the main thread and only then registers the progress listener, which either inserts
 * a new task at the top or updates and, on completion, removes an existing row. Network events
 * pause every non-paused row when the connection is unusable, mark it and persist it, and later
 * re-queue those rows from memory or from the database. Heavy work (database, deletion, thumbnail
 * frames) runs on the io scheduler and reports back on the main thread, and release cancels it and
 * removes the listener.
 */
package com.dalmetor.downloader.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.SystemClock;

import com.dalmetor.downloader.MyApplication;
import com.dalmetor.downloader.beans.SafeString;
import com.dalmetor.downloader.beans.VideoInfo;
import com.dalmetor.downloader.db.DbAccess;
import com.dalmetor.downloader.util.AppExecutors;
import com.dalmetor.downloader.util.DisplayUtils;
import com.dalmetor.downloader.util.DownloadManager;
import com.dalmetor.downloader.util.NetworkUtils;
import com.dalmetor.network.util.Logger;
import com.dalmetor.network.util.PreferenceCache;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能：我的下载任务Presenter类
 */

public class DownloadTaskPresenter implements  DownloadingContract.Presenter {
    private static final String TAG = "DownloadTaskPresenter";
    /**
     * Most updates sent after asynchronous work check isViewActive first, so results arriving
     * after the screen has gone are dropped.
     */
    private DownloadingContract.View2 view;
    /**
     * Collects every Rx subscription made here so that release can cancel all of them at once; a
     * disposable added after that is disposed at once by the composite.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Row i of this list is adapter position i, which is why removals and changes pass the index.
     * The list reference itself is handed to setTaskList and showTaskList.
     */
    private List<VideoInfo> tasks = new ArrayList<>();
    /**
     * True once the view holds the list, either from a non-empty load or from the first
     * addNewTask.
     */
    private boolean listLoaded = false;
    /**
     * Starts false, so until onNetworkConnected runs, updateProgress shows every changed row as
     * pending and stopped by network.
     */
    private boolean networkConnected = false;

    /**
     * Timestamps for the 5-second throttles in onNetworkUnavailable and onNetworkConnected; both
     * start at 0, so the first call of each always goes through.
     */
    private long lastUnconnectedTime;
    private long lastConnectedTime;

    // 任务进度监听器
    private DownloadManager.DownloadListener progressListener =
            task -> {
                Logger.info(TAG, "update progress task start, id=" + task.getId());
                Logger.info(TAG, "update progress task: id=" + task.getId() + ",filename=" + task.getFilename() +
                        ",sofarbytes=" + task.getLargeFileSoFarBytes()+
                        ",totalbytes="+task.getLargeFileTotalBytes()+",speed="+task.getSpeed()+",status="+task.getStatus()+",tag="+ task.getTag()+
                        ", mData size=" + tasks.size());

                // Routes on isNewTask: an unknown task in a starting state is inserted; every
                // other event goes to updateProgress, which ignores ids it does not hold.
                boolean isNewTask = isNewTask(task);
                Logger.info(TAG, "update progress id = " + task.getId() + ",isNewTask=" + isNewTask);
                if (isNewTask) {
                    addNewTask(task);
                } else {
                    updateProgress(task);
                }
                Logger.info(TAG, "update progress task end, id=" + task.getId());
            };
    /**
     * Scans for the first row with the task's id and copies speed, bytes and status into it; with
     * no match nothing changes.
     */
    private void updateProgress(com.liulishuo.filedownloader.BaseDownloadTask task) {
        for (int i = 0; i < tasks.size(); i++) {
            VideoInfo video = tasks.get(i);

            if (task.getId() != video.getId()) {
                continue;
            }
            video.setSpeed(task.getSpeed());
            video.setProgress(task.getLargeFileSoFarBytes());
            video.setSize(task.getLargeFileTotalBytes());
            video.setStatus(task.getStatus());
            Logger.info(TAG, "update progress Task, status=" + task.getStatus() +",id=" + video.getId() + ", mData=" + tasks);
            // On completion progress is pinned to the total size, the row leaves the list, and the
            // view gets the old index and the remaining count.
            if (task.getStatus() == FileDownloadStatus.completed) {
                video.setProgress(task.getLargeFileTotalBytes());
                Logger.info(TAG, "update progress Task, status=completed,id=" + video.getId() + ", mData=" + tasks);
                // Removing during the index loop is harmless here because the loop breaks right
                // after this row.
                tasks.remove(i);
                Logger.info(TAG, "update progress Task, status=completed,id=" + video.getId() + ", remove: " + i + ", now mData=" + tasks);

                if (view.isViewActive()) {
                    Logger.info(TAG, "update progress Task, status=completed,id=" + video.getId() + ",notifyItemRemoved");
                    view.onItemRemoved(i, tasks.size());
                }
                if(view.isViewActive() && tasks.isEmpty()) {
                    Logger.info(TAG, "update progress Task, status=completed,id=" + video.getId() + ",showLoadDataEmpty");
                    view.showEmpty();
                }
            } else {
                if (view.isViewActive()) {
                    Logger.info(TAG, "update progress Task, id=" + video.getId() + ",notifyItemChanged");
                    // Offline, the downloader's status is overridden to pending with the network
                    // flag, so the row shows as waiting for a connection; this runs only while the
                    // view is active.
                    if (!networkConnected) {
                        Logger.info(TAG, "update progress Task, required wifi");
                        video.setStatus(FileDownloadStatus.pending);
                        video.setStopByNetwork((byte) 1);
                    } else {
                        video.setStopByNetwork((byte) 0);
                    }
                    view.onItemChanged(i, video);
                }
            }
            break;
        }
    }

    /**
     * The task's tag is cast to String and stored as the page address, so a non-String tag throws
     * ClassCastException here.
     */
    private void addNewTask(com.liulishuo.filedownloader.BaseDownloadTask task) {
        VideoInfo video = new VideoInfo();
        video.setId(task.getId());
        video.setFilePath(task.getTargetFilePath());
        video.setVideoUrl(task.getUrl());
        video.setName(task.getFilename());
        video.setStatus(task.getStatus());
        video.setPageUrl((String) task.getTag());
        video.setSize(task.getLargeFileTotalBytes());
        video.setSpeed(task.getSpeed());
        video.setProgress(task.getLargeFileSoFarBytes());

        Logger.info(TAG, "update progress add newTask, status=" + video.getStatus() + ",id=" + video.getId());
        // If no non-empty load has handed the list over yet, it is given to the view first, so the
        // insert below lands in the list the view already holds.
        if (!listLoaded) {
            view.setTaskList(tasks);
            listLoaded = true;
        }
        // Index 0 puts the newest task on top and matches the onItemInserted(0) call below.
        tasks.add(0, video);
        getVideoThumbnail(video);
        if (view.isViewActive()) {
            view.onItemInserted(0);
        }
    }

    /**
     * Example: a pending task with id 7 not in the list returns true; the same task already
     * present, or any task in completed, blockComplete, paused or progress state, returns false.
     */
    private boolean isNewTask(com.liulishuo.filedownloader.BaseDownloadTask task) {
        // 处于这些状态的任务不视为新任务
        if (task.getStatus() == FileDownloadStatus.completed
                || task.getStatus() == FileDownloadStatus.blockComplete
                || task.getStatus() == FileDownloadStatus.paused
                || task.getStatus() == FileDownloadStatus.progress) {
            return false;
        }
        boolean isNew = true;

        for (VideoInfo video : tasks) {
            if (video.getId() == task.getId()) {
                isNew = false;
                break;
            }
        }
        return isNew;
    }

    /**
     * Rows paused because the connection was unusable, kept so that they can be re-queued on
     * reconnect.
     */
    private List<VideoInfo> stopByNetworkTasks = new ArrayList<>();
    /**
     * Set true only after the database read in onNetworkConnected; until then a reconnect reads
     * the stopped rows from the database, not from this list.
     */
    private boolean stopByNetworkListValid = false;
    /**
     * Only stores the view; no listener is registered until loadTasks succeeds.
     */
    DownloadTaskPresenter(DownloadingContract.View2 view) {
        this.view = view;
    }
    public void deleteTask(VideoInfo info, int position) {
        deleteTaskInternal(info, position, 0);
    }

    /**
     * actionType 1 shows the link-expired toast after removal; deleteTask passes 0.
     */
    private void deleteTaskInternal(VideoInfo info, int position, int actionType) {
        // Order on the io thread: pause the download, clear it in the downloader, then delete the
        // database row. The step results are only logged and the callable always returns true, so
        // the success path runs even if a step reports failure.
        disposables.add(Observable.fromCallable(() -> {
            Integer pauseTask = DownloadManager.getInstance().pauseTask(info.getId());
            Logger.info(TAG, "deleteTask filedownloader, pauseTask=" + pauseTask);
            boolean deleteTask = DownloadManager.getInstance().clearTask(info);
            Logger.info(TAG, "deleteTask filedownloader, deleteTask=" + deleteTask);
            int delete = DbAccess.deleteVideo(info);
            Logger.info(TAG, "deleteTask database, delete=" + delete);
            return true;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    Logger.info(TAG, "deleteTask: mData=" + tasks);
                    Logger.info(TAG, "deleteTask: info=" + info);
                    Logger.info(TAG, "deleteTask: mData.contains(info)=" + tasks.contains(info));
                    // Removal is by equals, but the view is told the caller's position, so the
                    // caller must pass the row's current index.
                    boolean removed = tasks.remove(info);
                    Logger.info(TAG, "deleteTask: removed=" + removed);
                    if (view.isViewActive()) {
                        Logger.info(TAG, "deleteTask: notifyItemRemoved, position=" + position + ",itemCount=" + tasks.size());
                        view.onItemRemoved(position, tasks.size());
                        if(actionType == 1) {
                            view.showLinkExpired();
                        }
                        if (tasks.isEmpty()) {
                            view.showEmpty();
                        }
                    }
                }, error -> {
                    // On an exception only a log line is written; the list and the view stay
                    // unchanged.
                    Logger.info(TAG, "deleteTask: error=" + error.getMessage());
                }));

    }

    public void toggleTask(VideoInfo info, int position) {
        // Paused, pending, error and warn rows are queued again; any other status is marked paused
        // and paused in the downloader. The status is written to the database either way, and
        // errors are ignored.
        disposables.add(Observable.fromCallable(() -> {
            if(info.getStatus() == FileDownloadStatus.paused
                    || info.getStatus() == FileDownloadStatus.pending
                    || info.getStatus() == FileDownloadStatus.error
                    || info.getStatus() == FileDownloadStatus.warn) {
                DownloadManager.getInstance().addTask(info);
            } else {
                info.setStatus(FileDownloadStatus.paused);
                DownloadManager.getInstance().pauseTask(info.getId());
            }
            DbAccess.updateVideo(info);
            return true;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    view.onItemChanged(position,info );
                },error -> {}));
    }
    

    /**
     * 网络断开后，停止所有已启动的任务
     */
    private void onNetworkUnavailable() {
        Logger.info(TAG, "requiredNetworkUnconnected");
        // Example: a call at 0 ms runs, one at 3000 ms returns here, and one at 6000 ms runs
        // again.
        if (System.currentTimeMillis() - lastUnconnectedTime < 5 * 1000) {
            Logger.info(TAG, "requiredNetworkUnconnected interval limit");
            return;
        }
        lastUnconnectedTime = System.currentTimeMillis();
        networkConnected = false;
        // The stopped list is rebuilt from the current rows on each run that gets past the
        // throttle.
        stopByNetworkTasks.clear();
        for (int i = 0; i < tasks.size(); i++) {
            VideoInfo video = tasks.get(i);
            Logger.info(TAG, "requiredNetworkUnconnected: id=" + video.getId() + ", status=" + video.getStatus());
            // Paused rows are skipped, so downloads the user paused stay out of the list resumed
            // on reconnect.
            if (video.getStatus() != FileDownloadStatus.paused) {
                video.setStatus(FileDownloadStatus.pending);
                video.setStopByNetwork((byte) 1);
                if (view.isViewActive()) {
                    Logger.info(TAG, "requiredNetworkUnconnected: notifyItemChanged");
                    view.onItemChanged(i,video );
                }
                stopByNetworkTasks.add(video);
            }
        }

        Logger.info(TAG, "requiredNetworkUnconnected: mStopByNetworkTaskList=" + stopByNetworkTasks);
        Logger.info(TAG, "requiredNetworkUnconnected: pauseTask");
        // The pause is issued on the calling thread; only the database write below runs on the io
        // scheduler.
        DownloadManager.getInstance().pauseTasks(stopByNetworkTasks);
        Logger.info(TAG, "requiredNetworkUnconnected: mStopByNetworkTaskList.size()=" + stopByNetworkTasks.size());

        // If nothing was stopped, only the Wi-Fi tip is hidden and there is no database
        // work.
        if (stopByNetworkTasks.isEmpty()) {
            if (view.isViewActive()) {
                view.hideWifiTip();
            }
            return;
        }
        // Persisting the network flag lets getStoppedByNetworkVideos find these rows later; the
        // Wi-Fi tip appears only after this write succeeds.
        disposables.add(Observable.fromCallable(() -> {
            int update = DbAccess.updateVideos(stopByNetworkTasks);
            Logger.info(TAG, "requiredNetworkUnconnected: update stopByNetworkList of db, update=" + update);
            return true;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if(view.isViewActive()) {
                        view.showWifiTip();
                    }
                }, error -> Logger.error(TAG, new StringBuilder().append("requiredNetworkUnconnected, update stopByNetworkList of db error=").append(error != null ? error.getMessage() : "null").toString())));

    }

    /**
     * 网络连接后，恢复所有因网络变化而停止的任务
     */
    private void onNetworkConnected() {
        Logger.info(TAG, "requiredNetworkConnected");

        if (System.currentTimeMillis() - lastConnectedTime < 5 * 1000) {
            Logger.info(TAG, "requiredNetworkConnected interval limit");
            return;
        }
        lastConnectedTime = System.currentTimeMillis();
        networkConnected = true;
        // Flags on every in-memory row are cleared before resuming, whichever path below is taken.
        for (VideoInfo video : tasks) {
            video.setStopByNetwork((byte) 0);
        }
        Logger.info(TAG, "requiredNetworkConnected: mIsStopByNetworkListValid=" + stopByNetworkListValid);
        // 任务队列有效，恢复任务
        if (stopByNetworkListValid) {
            Logger.info(TAG, "requiredNetworkConnected: resumeAllTasks mStopByNetworkTaskList.size()=" + stopByNetworkTasks.size());
            if (!stopByNetworkTasks.isEmpty()) {
                DownloadManager.getInstance().addTasks(stopByNetworkTasks);
                resumeStopByNetworkTasks();
            }
            if (view.isViewActive()) {
                view.refresh();
            }
            return;
        }

        // 任务队列无效，从数据库获取
        disposables.add(Observable.fromCallable(() -> {
            List<VideoInfo> infos = DbAccess.getStoppedByNetworkVideos();
            // A null result from the database is treated as an empty list, so nothing is resumed
            // but the view still refreshes.
            if (infos == null) {
                infos = new ArrayList<>();
            }
            return infos;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(infos -> {
                    Logger.info(TAG, "requiredNetworkConnected: getStopByNetworkList from db，infos.size()=" + infos.size());
                    stopByNetworkListValid = true;
                    stopByNetworkTasks.clear();
                    stopByNetworkTasks.addAll(infos);
                    Logger.info(TAG, "requiredNetworkConnected: resumeAllTasks mStopByNetworkTaskList.size()=" + stopByNetworkTasks.size());
                    if (!stopByNetworkTasks.isEmpty()) {
                        DownloadManager.getInstance().addTasks(stopByNetworkTasks);
                        resumeStopByNetworkTasks();
                    }
                    if (view.isViewActive()) {
                        view.refresh();
                    }
                }, error -> {
                    Logger.error(TAG, new StringBuilder().append("requiredNetworkConnected: getStopByNetworkList from db, error=").append(error != null ? error.getMessage() : "null").toString());
                }));

    }

    /**
     * Runs on an AppExecutors thread, not through disposables, so release does not cancel it. The
     * list is emptied after the database write, so a second reconnect does not queue the same rows
     * again.
     */
    private void resumeStopByNetworkTasks() {
        AppExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                for (VideoInfo video : stopByNetworkTasks) {
                    video.setStopByNetwork((byte) 0);
                }
                int update = DbAccess.updateVideos(stopByNetworkTasks);
                Logger.info(TAG, "requiredNetworkConnected: update db, update=" + update);
                stopByNetworkTasks.clear();
            }
        });

    }

    /**
     * Posts the page address through EventBus, then removes the local row. Action type 1 also
     * shows the link-expired toast.
     */
    public void browseTask(VideoInfo info, int position) {
        // 发送任务的页面地址，然后删除本地任务
        org.greenrobot.eventbus.EventBus.getDefault().post(new SafeString(info.getPageUrl()));
        // Deletion runs with action type 1 after the event is posted, so the post happens whatever
        // the deletion does.
        deleteTaskInternal(info, position, 1);
    }


    /**
     * Decision table: no network → unavailable; Wi-Fi → connected; no Wi-Fi while Wi-Fi is
     * required → unavailable; mobile while Wi-Fi is not required → connected; anything else → no
     * action.
     */
    public void onNetworkChanged() {
        Context context = MyApplication.getContext();
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Logger.info(TAG, "onReceive: no network");
            onNetworkUnavailable();
            return;
        }
        // The Wi-Fi-only setting defaults to true and is read on each call, so a changed setting
        // takes effect at the next network event.
        boolean requiredWifi = PreferenceCache.getInstance().getBoolean("com.dalmetor.downloaderplay.key_is_only_wifi",true);
        if (NetworkUtils.isWifiConnected(context)) {
            Logger.info(TAG, "onReceive: wifi connected");
            onNetworkConnected();

        } else if (!NetworkUtils.isWifiConnected(context) && requiredWifi) {
            onNetworkUnavailable();

        } else if (NetworkUtils.isMobileConnected(context) && !requiredWifi) {
            Logger.info(TAG, "onReceive: mobile connected");
            onNetworkConnected();
        }

    }

    /**
     * The worker holds for 250 ms before it queries. The list is replaced on the main thread,
     * where the progress listener and network changes also use it.
     */
    public void loadTasks() {
        view.showLoading();
        disposables.add(Observable.fromCallable(() -> {
            // The sleep holds the io worker, not the main thread, before the uncompleted rows are
            // read.
            SystemClock.sleep(250);
            Logger.info(TAG, "load progress database");
            return DbAccess.getUncompletedVideos();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(infos -> {
                    tasks.clear();
                    tasks.addAll(infos);
                    return tasks;
                })
                .subscribe(infos -> {
                    // The listener is added only on success, so after a load error no progress
                    // events reach this presenter.
                    registerListener();
                    if (view.isViewActive()) {
                        if (infos.isEmpty()) {
                            Logger.info(TAG, "load progress database showLoadDataEmpty");
                            view.showEmpty();
                        } else {
                            Logger.info(TAG, "load progress database showLoadDataSuccess");
                            view.showTaskList(infos);
                            // Only a non-empty load sets this; after an empty one, the first
                            // addNewTask passes the list to the view through setTaskList.
                            listLoaded = true;
                            for (VideoInfo video : infos) {
                                getVideoThumbnail(video);
                            }
                        }
                        view.onLoadComplete();
                    }
                }, error -> {
                    if (view.isViewActive()) {
                        view.onLoadComplete();
                        // On failure the Wi-Fi tip is shown after onLoadComplete.
                        view.showWifiTip();

                    }
                }));
    }

    private void registerListener() {
        Logger.info(TAG, "registerListener");
        DownloadManager.getInstance().addListener(progressListener);
    }


    @Override
    public void release() {
        if(disposables != null) {
            disposables.dispose();
        }
        DownloadManager.getInstance().removeListener(progressListener);
    }

    public void prepare() {

    }

    private void getVideoThumbnail(VideoInfo info) {
        Logger.info(TAG, "getVideoThumbnail: url=" + info.getVideoUrl() + " start");

        disposables.add(Observable.fromCallable(() -> {
            // Frame extraction may block on the video address, so it runs on the io scheduler; the
            // width and height are 40 dp converted to pixels.
            Bitmap bitmap = extractFrame(info.getVideoUrl(), DisplayUtils.dpToPx(40, MyApplication.getContext()), DisplayUtils.dpToPx(40, MyApplication.getContext()));
            if (bitmap == null) {
                // A null frame becomes an exception, so it ends in the logging error handler
                // instead of reaching the success path.
                throw new IllegalArgumentException("url:" + info.getVideoUrl() + "==>bitmap is null");
            }
            return bitmap;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    Logger.info(TAG, "getVideoThumbnail: url=" + info.getVideoUrl() + ", bitmap=" + result);
                    info.setThumbnail(result);
                    // The row may have been deleted or completed while the frame was extracted;
                    // the bitmap is still stored on the object, but the view is not told.
                    if(tasks.indexOf(info) == -1) {
                        Logger.info(TAG, "getVideoThumbnail: url=" + info.getVideoUrl()+", videoinfo does not exist.");
                        return;
                    }
                    if (view.isViewActive()) {
                        // The index is looked up at delivery time because inserts at position 0
                        // may have shifted the row.
                        view.onThumbnailUpdated(info,tasks.indexOf(info));
                    }
                }, error -> Logger.error(TAG, new StringBuilder().append("getVideoThumbnail: url=").append( info.getVideoUrl()).append(", error=").append(error != null ? error.getMessage() : "null").toString())));
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private Bitmap extractFrame(String path, int width, int height) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    mmr.setDataSource(path, new HashMap<>());
                } else {
                    mmr.setDataSource(path);
                }

                // Returns a representative frame chosen by the retriever, not one at a given time.
                return mmr.getFrameAtTime();
            }

            catch (RuntimeException ex) {
                return null;
            }
        } finally {
            try {
                mmr.release();
            } catch (Exception ex) {
            }
        }
    }

}
