package com.dalmetor.downloader.ui;

import com.dalmetor.downloader.beans.VideoInfo;
import com.dalmetor.downloader.callback.ActionCallback;

import java.util.List;

public interface DownloadingContract {

    /**
     * The view for downloads still in progress; isViewActive plays the role of isActive.
     */
    interface View2 {

        void showLoading();

        void showTaskList(List<VideoInfo> videoInfos);

        void appendTaskList(List<VideoInfo> videoInfos);

        void onItemMoved(int startPosition, int endPosition);


        void onDeleteClick(VideoInfo data, int adapterPosition);



        void hideLoading();

        boolean isViewActive();

        void showEmpty();

        void onItemInserted(int position);

        /**
         * Two overloads: one takes the inserted position, the other takes none.
         */
        void onItemInserted();

        void hideWifiTip();

        void showDeleteProgress();

        void hideDeleteProgress();

        void bindItem(int adapterPosition, VideoInfo videoInfo);
    }

    /**
     * Adds nothing to ActionCallback.
     */
    interface Presenter extends ActionCallback {

    }
}
