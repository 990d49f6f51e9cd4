/*
 * Declares the screen callbacks a download-task screen exposes (activity check, close, header show
 * and hide, item insertion, video playback, list refresh) and a presenter type that adds nothing
 * beyond ActionCallback.
 */
package com.dalmetor.downloader.ui;

import com.dalmetor.downloader.callback.ActionCallback;

/**
 * 功能：我的下载任务Contract类
 */

public interface DownloadTaskContract {
    /**
     * Screen callbacks of the select dialog.
     */
    interface View2{
        boolean isActive();

        void close();
        void showHeader();
        void onItemInserted(int position);
        void playVideo(String filePath);
        void hideHeader();
        void refreshList();
    }
    interface Presenter extends ActionCallback {}
}
