/*
 * Keeps one list of DownloadInfo. setInfos ignores null and otherwise replaces the contents in
 * place, so lists already returned by getInfos see the change.
 */
package com.dalmetor.downloader.beans;

import java.util.ArrayList;
import java.util.List;

public class DownloadInfoList {
    private List<DownloadInfo> infos = new ArrayList<>();

    public List<DownloadInfo> getInfos() {
        if (infos == null) return new ArrayList<>();
        return infos;
    }

    public void setInfos(List<DownloadInfo> infos) {
        if (infos != null) {
            this.infos.clear();
            this.infos.addAll(infos);
        }
    }
}
