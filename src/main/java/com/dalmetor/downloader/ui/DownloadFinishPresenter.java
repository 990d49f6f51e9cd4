/*
 * Keeps the finished-download list and the delete-mode state for the fragment's view, and runs
 * every database, file and thumbnail job off the main thread. Each job is an RxJava Observable run
 * on the io scheduler, or on AppExecutors for deleteItem, and its result is observed on the main
 * thread, where videoList, selectedCount and deleteMode change. loadData fills the list,
 * onVideoAdded inserts or replaces downloads as they finish, and each shown item gets a background
 * thumbnail. Selection and deletion go through toggleDeleteMode, selectAll, onItemClick and the
 * two delete methods, each of which redraws through the view.
 */
package com.dalmetor.downloader.ui;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.dalmetor.downloader.beans.DownloadInfo;
import com.dalmetor.downloader.beans.VideoInfo;
import com.dalmetor.downloader.db.DbAccess;
import com.dalmetor.downloader.util.AppExecutors;
import com.dalmetor.downloader.util.DownloadManager;
import com.dalmetor.downloader.util.FileUtils;
import com.dalmetor.network.util.Logger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Owns videoList and the delete-mode selection. Every subscription is added to disposables, and
 * release acts on that whole set.
 */
public class DownloadFinishPresenter implements DownloadFinishContract.Presenter {
    private static final String TAG = "DownloadFinishPresenter";

    /**
     * Once release disposes it, any later add disposes the new subscription at once, so jobs
     * started after release never reach the view.
     */
    private CompositeDisposable disposables;
    /**
     * Never null-checked; most calls are gated on isActive.
     */
    private DownloadFinishContract.View2 view;

    /**
     * The same list object is handed to the view by showData and updateData; it is changed in
     * place and never reassigned.
     */
    private List<VideoInfo> videoList;
    /**
     * Set once a non-empty list has been shown, either by loadData or by the first onVideoAdded
     * insert.
     */
    private boolean hasLoaded;


    /**
     * Count of selected items while in delete mode; reset on entering it, set by selectAll and
     * moved by one per click.
     */
    private int selectedCount;
    private boolean deleteMode = false;

    public DownloadFinishPresenter(DownloadFinishContract.View2 view) {
        this.disposables = new CompositeDisposable();
        this.videoList = new ArrayList<>();
        this.view = view;
    }

    @Override
    public void release() {
        if (disposables != null) {
            disposables.dispose();
        }
    }


    @Override
    public void loadData() {
        // Only the loading view is gated; the query runs even when the view is inactive.
        if (view.isActive()) {
            view.showLoading();
        }
        disposables.add(Observable.fromCallable(() -> {
                // Holds the query back 250 ms, so the loading view stays up at least that long.
                SystemClock.sleep(250);
                return DbAccess.getCompletedVideos();
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(infoList -> {
                // The list is replaced on the main thread, which onVideoAdded and the view also
                // use, and only when the query returns rows. An empty result keeps any items
                // onVideoAdded may already have put there.
                if (!infoList.isEmpty()) {
                    videoList.clear();
                    videoList.addAll(infoList);
                }
                Logger.info(TAG, "load completed showLoadDataSuccess: data=" + videoList.hashCode());
                return videoList;
            })
            .subscribe(videoInfos -> {
                Logger.info(TAG, "loadData: accept");
                if (view.isActive()) {
                    // Both outcomes end with hideLoading; thumbnail jobs start only for a
                    // non-empty list, one per item.
                    if (videoInfos.isEmpty()) {
                        Logger.info(TAG, "load completed showLoadDataSuccess: data is empty");
                        view.showEmpty();
                    } else {
                        hasLoaded = true;
                        Logger.info(TAG, "load completed showLoadDataSuccess: data=" + videoInfos.hashCode());
                        view.showData(videoInfos);
                        for (VideoInfo info : videoInfos) {
                            loadThumbnail(info);
                        }
                    }
                    Logger.info(TAG, "load completed showLoadDataSuccess: hideLoading");
                    view.hideLoading();
                }
            }, throwable -> {
                Logger.error(TAG, "load completed error: " + (throwable != null ? throwable.getMessage() : "null"));
                view.hideLoading();
                view.showEmpty();
            })
        );
    }

    @Override
    public void onVideoAdded(VideoInfo videoInfo) {
        // Items are matched by video URL: a match is replaced in place, otherwise the new item
        // goes to the top. E.g. list [A, B] and a new C with a URL of its own gives [C, A, B] and
        // onItemInserted(0).
        boolean found = false;
        for (VideoInfo info : videoList) {
            if (TextUtils.equals(info.getVideoUrl(), videoInfo.getVideoUrl())) {
                found = true;
                videoList.set(videoList.indexOf(info), videoInfo);
                break;
            }
        }
        if (found) {
            Logger.info(TAG, "post completed addVideoInfo, contained id = " + videoInfo.getId());
            view.onItemChanged(videoList.indexOf(videoInfo));
        } else {
            Logger.info(TAG, "post completed addVideoInfo, not contained id = " + videoInfo.getId());
            videoList.add(0, videoInfo);
            // If nothing has been shown yet, the view first gets the list itself, then the insert
            // notification.
            if (!hasLoaded) {
                Logger.error(TAG, "post completed addVideoInfo: showLoadDataSuccess");
                view.showData(videoList);

                hasLoaded = true;
            }
            if (view.isActive()) {
                Logger.info(TAG, "post completed addVideoInfo: notifyItemInserted");
                view.onItemInserted(videoList.indexOf(videoInfo));
            }
        }

        // Runs in both cases and loads the thumbnail onto the incoming object.
        loadThumbnail(videoInfo);
    }

    private void loadThumbnail(VideoInfo videoInfo) {
        disposables.add(Observable.fromCallable(() -> {
                // MICRO_KIND asks the platform for the small thumbnail size; a null result, such
                // as for an unreadable file, becomes an error, so only the error consumer runs.
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoInfo.getFilePath(), MediaStore.Images.Thumbnails.MICRO_KIND);
                if (bitmap == null) {
                    throw new IllegalArgumentException("filePath:" + videoInfo.getFilePath() + "==>bitmap is null");
                }
                return bitmap;
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(bitmap -> {
                // The bitmap is stored on the item object, and the row is looked up again by
                // indexOf because the list may have shifted since the job started.
                videoInfo.setThumbnail(bitmap);

                if (view.isActive()) {
                    view.onItemChanged(videoList.indexOf(videoInfo));
                }
            }, throwable -> Logger.error(TAG, "getThumbnail: error=" + (throwable != null ? throwable.getMessage() : "null")))
        );
    }

    @Override
    public void toggleDeleteMode() {
        // The layout for the new mode is shown before the flag flips, so this branch tests the old
        // value.
        if (deleteMode) {
            if (view.isActive()) {
                view.showNormalMode();
            }
        } else {
            if (view.isActive()) {
                view.showDeleteMode();
            }
        }
        deleteMode = !deleteMode;
        if (deleteMode) {
            // Entering delete mode starts with nothing selected
            selectedCount = 0;
            for (VideoInfo info : videoList) {
                info.setSelected(false);
            }
        }
        // Redraws the list in both directions, so rows reflect the new mode and any cleared
        // selections; this call is not gated on isActive.
        view.updateData(videoList);
    }

    @Override
    public boolean isDeleteMode() {
        return this.deleteMode;
    }

    @Override
    public void selectAll() {
        // Acts as a toggle: with 3 items, 3 selected clears all and gives 0, while 1 selected
        // selects all and gives 3. An empty list counts as all selected, so the count stays 0.
        boolean isAllSelected = (selectedCount == videoList.size());
        for (VideoInfo info : videoList) {
            info.setSelected(!isAllSelected);
        }
        selectedCount = isAllSelected ? 0 : videoList.size();
        if (view.isActive()) {
            view.updateSelectCount(selectedCount);
        }
        view.updateData(videoList);
    }

    @Override
    public void deleteSelected() {
        // The split is made on the main thread before the job starts, so later clicks do not
        // change which items are deleted.
        final List<VideoInfo> selectedVideos = new ArrayList<>();
        final List<VideoInfo> unselectedVideos = new ArrayList<>();
        for (int i = 0; i < videoList.size(); i++) {
            VideoInfo info = videoList.get(i);
            if (info.isSelected()) {

                selectedVideos.add(info);
            } else {
                unselectedVideos.add(info);
            }
        }
        // Nothing selected returns early, without the progress dialog.
        if (selectedVideos.isEmpty()) {
            return;
        }
        if (this.view.isActive()) {
            this.view.showDeleteProgress();
        }
        disposables.add(Observable.fromCallable(() -> {

                // Records are deleted before the files are.
                DbAccess.deleteVideos(selectedVideos);
                for (VideoInfo info : selectedVideos) {
                    FileUtils.deleteFile(info.getFilePath());
                }
                return true;

            })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    Logger.info(TAG, "deleteSelectItems ok");
                    // The list becomes the unselected snapshot taken when the call began, not the
                    // current list minus the deleted items.
                    videoList.clear();
                    videoList.addAll(unselectedVideos);

                    if (view.isActive()) {
                        view.updateData(videoList);
                        if (videoList.isEmpty()) {
                            view.showEmpty();
                        }
                        view.hideDeleteProgress();
                    }
                }, throwable -> {
                    // On failure the list is unchanged; only the progress dialog is hidden.
                    Logger.info(TAG, "deleteSelectItems throwable=" + throwable.getMessage());
                    if (view.isActive()) {
                        view.hideDeleteProgress();
                    }
                }));
    }


    @Override
    public void deleteItem(final VideoInfo videoInfo, final int adapterPosition) {
        if (view.isActive()) {
            view.showDeleteProgress();
        }
        // Runs on AppExecutors' executor instead of the io scheduler; adapterPosition is not used
        // for the removal.
        disposables.add(Observable.fromCallable(() -> {

                DbAccess.deleteVideo(videoInfo);
                FileUtils.deleteFile(videoInfo.getFilePath());
                return true;

            })
                .subscribeOn(Schedulers.from(AppExecutors.getInstance()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    Logger.info(TAG, "deleteItem ok");
                    // Looks the position up again, since onVideoAdded may have shifted the list
                    // while the delete ran.
                    int position = videoList.indexOf(videoInfo);
                    videoList.remove(position);

                    if (view.isActive()) {
                        // Passes the removed position and the count left, which the fragment uses
                        // to rebind the rows that follow.
                        view.onItemRemoved(position, videoList.size());
                        if (videoList.isEmpty()) {
                            view.showEmpty();
                        }
                        view.hideDeleteProgress();
                    }
                }, throwable -> {
                    Logger.info(TAG, "deleteItem throwable=" + throwable.getMessage());
                    if (view.isActive()) {
                        view.hideDeleteProgress();
                    }
                }));
    }

    @Override
    public void onItemClick(VideoInfo videoInfo, int adapterPosition, View sharedView) {
        // In delete mode a click only updates the count; it never opens or deletes a file.
        if (isDeleteMode()) {
            updateSelectedCount(videoInfo);
        } else {
            File file = new File(videoInfo.getFilePath());
            if (file.exists()) {
                if (view.isActive()) {
                    view.playVideo(videoInfo.getFilePath(),sharedView);
                }
            } else {
                // The file is gone: drop the record and queue the download again
                if (view.isActive()) {
                    view.showNoFileToast();
                }
                // The record and file removal runs in the background while the download request is
                // sent at once.
                deleteItem(videoInfo, adapterPosition);
                List<DownloadInfo> taskList = new ArrayList<>();
                // The request is built from the record: its name, the page URL as url, the video
                // URL as path and the size as total bytes.
                DownloadInfo info = new DownloadInfo();
                info.setName(videoInfo.getName());
                info.setUrl(videoInfo.getPageUrl());
                info.setPath(videoInfo.getVideoUrl());
                info.setTotalBytes(videoInfo.getSize());
                taskList.add(info);
                DownloadManager.getInstance().startDownload(taskList);
            }
        }
    }

    /**
     * Moves the count by one according to the item's selected flag as it stands now, so the flag
     * must already reflect the click. Public, but outside the contract.
     */
    public void updateSelectedCount(VideoInfo videoInfo) {
        if (videoInfo.isSelected()) {
            selectedCount++;
        } else {
            selectedCount--;
        }
        if (view.isActive()) {
            view.updateSelectCount(selectedCount);
        }
    }
}
