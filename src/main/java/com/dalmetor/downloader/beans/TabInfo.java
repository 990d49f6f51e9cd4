package com.dalmetor.downloader.beans;

import java.io.Serializable;
import java.util.UUID;

/**
 * One browser tab, stored in the TabInfo table (web_uuid, web_title, web_url, web_icon, web_time).
 * A new tab gets its uuid when it is made; selected is kept in memory only.
 */
public class TabInfo implements Serializable {
    private String uuid = UUID.randomUUID().toString();
    private String title;
    private String url;
    private String iconUrl;
    private long time;
    private boolean selected;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
