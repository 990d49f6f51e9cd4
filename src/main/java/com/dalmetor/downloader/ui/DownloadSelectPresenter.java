/*
 * Holds the list shown by the selection dialog and decides selection, header visibility, playback
 * and re-download for it, reporting back through View2. The dialog calls setDownloadInfos once and
 * then forwards button clicks, item clicks and newly arrived items. Each call into the view is
 * guarded by isActive. Selection lives in each item's selected flag. An item only counts toward
 * hasSelection and getSelectedInfos when it is not also downloaded.
 */
package com.dalmetor.downloader.ui;

import com.dalmetor.downloader.beans.DownloadInfo;
import com.dalmetor.downloader.beans.VideoInfo;
import com.dalmetor.downloader.util.DownloadManager;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds its own list, but of the same DownloadInfo objects the dialog received. Toggling selection
 * changes those shared objects through their selected flag.
 */
public class DownloadSelectPresenter implements DownloadTaskContract.Presenter {


    private final DownloadTaskContract.View2 view;
    private CompositeDisposable disposables = new CompositeDisposable();
    private static final String TAG = "DownloadSelectPresenter";
    private List<DownloadInfo> downloadInfos = new ArrayList<>();

    public DownloadSelectPresenter(DownloadTaskContract.View2 view) {
        this.view = view;
    }

    public void prepare() {

    }


    /**
     * Replaces the contents rather than the list object, so the list returned here, which the
     * adapter keeps, stays the same instance. Example: two items shows the header, one item hides
     * it.
     */
    public List<DownloadInfo> setDownloadInfos(List<DownloadInfo> downloadInfos) {
        this.downloadInfos.clear();
        this.downloadInfos.addAll(downloadInfos);
        updateHeaderState();
        return this.downloadInfos;
    }

    /**
     * An item counts as selected only when it is not also downloaded.
     */
    public List<DownloadInfo> getSelectedInfos() {
        List<DownloadInfo> selected = new ArrayList<>();
        for (DownloadInfo downloadInfo : this.downloadInfos) {
            if (downloadInfo.isSelected() && !downloadInfo.isDownloaded()) {
                selected.add(downloadInfo);
            }
        }
        return selected;
    }


    public void toggleSelectAll() {
        // Example: with 3 items of which one is unselected, isAllSelected is false, so all three
        // become selected; a second press clears all three. Downloaded items are counted here even
        // though they never count toward a download. On an empty list isAllSelected returns true
        // and setAllSelected(false) changes nothing.
        boolean shouldSelectAll = !isAllSelected();
        setAllSelected(shouldSelectAll);
        if (view.isActive()) {
            view.refreshList();
        }

    }

    private void setAllSelected(boolean selected) {
        for (DownloadInfo downloadInfo : this.downloadInfos) {
            downloadInfo.setSelected(selected);
        }

    }

    private boolean isAllSelected() {
        for (DownloadInfo downloadInfo : this.downloadInfos) {
            if (!downloadInfo.isSelected()) {
                return false;
            }
        }
        return true;
    }

    public boolean hasSelection() {
        for (DownloadInfo info : downloadInfos) {
            if (info.isSelected() && !info.isDownloaded()) {
                return true;
            }
        }
        return false;
    }


    public void addDownloadInfo(DownloadInfo downloadInfo) {
        // The newest item goes first, and the view is told about position 0.
        this.downloadInfos.add(0, downloadInfo);
        updateHeaderState();
        if (view.isActive()) {
            view.onItemInserted(0);
        }
    }


    public void onItemClick(DownloadInfo info, int position) {
        if (view.isActive()) {
            String filePath = info.getSavePath();
            view.playVideo(filePath);
            view.close();
        }
    }


    public void onRedownloadClick(DownloadInfo info, int position) {
        if (view.isActive()) {
            // position indexes this presenter's list. The item is removed, then queued again as a
            // resume task built from its save path and its source path, and the dialog closes.
            downloadInfos.remove(position);
            VideoInfo videoinfo = new VideoInfo();
            videoinfo.setFilePath(info.getSavePath());
            videoinfo.setVideoUrl(info.getPath());
            DownloadManager.getInstance().addResumeTask(videoinfo);
            view.close();
        }
    }

    @Override
    public void release() {
        if (disposables != null) {
            disposables.dispose();
        }
    }

    private void updateHeaderState() {
        // The header needs more than one item: with 1 item it is hidden, and when addDownloadInfo
        // brings the count to 2 it is shown.
        if (downloadInfos.size() > 1) {
            if (view.isActive()) {
                view.showHeader();
            }
        } else {
            if (view.isActive()) {
                view.hideHeader();
            }
        }
    }
}
