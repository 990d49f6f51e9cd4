package com.dalmetor.downloader.callback;

/**
 * 回调接口
 */
public interface ActionCallback {
    /**
     * 释放资源
     */
    void release();
}
