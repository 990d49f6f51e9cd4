/*
 * Pairs the view and presenter for the list of finished downloads: the fragment implements View2
 * and forwards clicks and download events to a Presenter, which owns the data and calls back to
 * redraw.
 */
package com.dalmetor.downloader.ui;

import android.view.View;

import com.dalmetor.downloader.beans.VideoInfo;
import com.dalmetor.downloader.callback.ActionCallback;

import java.util.List;

public interface DownloadFinishContract {

    interface View2 {

        /**
         * The presenter checks this before most view calls, so work that finishes after the view
         * goes away leaves it alone.
         */
        boolean isActive();

        void showData(List<VideoInfo> infoList);

        void showEmpty();

        void showLoading();

        void showDeleteProgress();

        void showNormalMode();

        void showNoFileToast();

        void showDeleteMode();

        /**
         * size is the number of items left after the removal.
         */
        void onItemRemoved(int position, int size);

        void updateSelectCount(int selectedCount);

        void hideLoading();

        void onItemInserted(int position);

        void onItemChanged(int position);

        void updateData(List<VideoInfo> data);

        void playVideo(String path,View view);

         void hideDeleteProgress();
    }

    /**
     * release comes from ActionCallback; the fragment calls it when it is destroyed.
     */
    interface Presenter extends ActionCallback {

        void loadData();

        void onVideoAdded(VideoInfo videoInfo);

        void deleteSelected();

        void selectAll();


        boolean isDeleteMode();

        void toggleDeleteMode();

        void deleteItem(VideoInfo videoInfo, int adapterPosition);

        void onItemClick(VideoInfo videoInfo, int adapterPosition,  View view);
    }
}
