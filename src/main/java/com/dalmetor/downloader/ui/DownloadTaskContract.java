package com.dalmetor.downloader.ui;

import com.dalmetor.downloader.callback.ActionCallback;

/**
 * 功能：我的下载任务Contract类
 */

public interface DownloadTaskContract {
    /**
     * Screen callbacks for loading, refresh, empty state and messages.
     */
    interface View2{
        boolean isLoading();

        void refresh();
        void showEmpty();
        void showMessageRes(int res);
        void showMessage(String msg);
        void hideLoading();
        void onLoadComplete();
    }
    /**
     * Adds no methods beyond ActionCallback.
     */
    interface Presenter extends ActionCallback {}
}
