/*
 * Declares the view and presenter for downloads still in progress: View2 covers the task list, the
 * Wi-Fi tip, empty and loading states, expired links and per-row updates.
 */
package com.dalmetor.downloader.ui;

import com.dalmetor.downloader.beans.VideoInfo;
import com.dalmetor.downloader.callback.ActionCallback;

import java.util.List;

public interface DownloadingContract {

    interface View2 {

        void showWifiTip();

        void showTaskList(List<VideoInfo> videoInfos);

        void setTaskList(List<VideoInfo> videoInfos);

        void onItemRemoved(int position, int size);


        void onDeleteClick(VideoInfo data, int adapterPosition);



        void hideWifiTip();

        /**
         * The counterpart of isActive in the finished-download contract.
         */
        boolean isViewActive();

        void showEmpty();

        void onItemInserted(int position);

        void refresh();

        void onLoadComplete();

        void onThumbnailUpdated(VideoInfo videoInfo, int position);

        void showLoading();

        void showLinkExpired();

        void onItemChanged(int adapterPosition, VideoInfo videoInfo);
    }

    /**
     * Adds nothing to ActionCallback.
     */
    interface Presenter extends ActionCallback {

    }
}
