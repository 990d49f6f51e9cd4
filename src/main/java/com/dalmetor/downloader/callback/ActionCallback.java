package com.dalmetor.downloader.callback;

/**
 * 回调接口
 */
public interface ActionCallback {
    /**
     * 执行方法
     */
    void execute();
}
