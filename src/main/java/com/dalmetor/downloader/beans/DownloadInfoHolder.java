/*
 * Mutable box for one DownloadInfo reference, null until setInfo is called.
 */
package com.dalmetor.downloader.beans;

public class DownloadInfoHolder {
    private DownloadInfo info;

    public DownloadInfo getInfo() {
        return info;
    }

    public void setInfo(DownloadInfo info) {
        this.info = info;
    }
}
