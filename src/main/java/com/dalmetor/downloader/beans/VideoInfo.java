/*
 * Mutable record of one video, from the page and source url through download progress, speed and
 * status to a thumbnail bitmap. clone and copy both produce a shallow field-by-field copy through
 * Object.clone, so a copy shares the same Bitmap and strings as its source. Only getPageUrl
 * replaces null with an empty string; the other getters return fields exactly as stored.
 */
package com.dalmetor.downloader.beans;

import android.graphics.Bitmap;

/**
 * 视频的具体信息Bean
 */
public class VideoInfo implements Cloneable {
    private int id;
    private String pageUrl;//网页地址
    private String videoUrl;//视频源地址
    private String name;//名称
    private long duration;//时长
    private String filePath;//文件本地地址
    private long size;//文件大小
    private long progress;//文件下载的进度
    private int speed;//下载速度
    private byte status;//下载状态
    private byte stopByNetwork;//是否因为网络变化导致暂停下载
    private boolean selected;
    /**
     * Shared, not duplicated, by copy, so pixel changes made through one copy show in the other.
     */
    private Bitmap thumbnail;

    /**
     * Delegates to copy, so callers get the same shallow copy typed as Object.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public byte getStatus() {
        return status;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getPageUrl() {
        return pageUrl == null ? "" : pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public byte getStopByNetwork() {
        return stopByNetwork;
    }

    public void setStopByNetwork(byte stopByNetwork) {
        this.stopByNetwork = stopByNetwork;
    }

    /**
     * Swallows CloneNotSupportedException, so callers never have to catch it and receive a copy
     * typed as VideoInfo.
     */
    public VideoInfo copy() {
        VideoInfo dest = null;
        try {
            // Allowed because the class implements Cloneable; a subclass instance keeps its own
            // runtime type in the copy.
            dest = (VideoInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return dest;
    }

    @Override
    public String toString() {
        // hashCode is not overridden here, so the tag is Object's identity hash, and two copies
        // print with different tags.
        return "VideoInfo" + "@" + hashCode() + "{" +
                "id=" + id +
                ", pageUrl='" + pageUrl + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", name='" + name + '\'' +
                ", duration=" + duration +
                ", filePath='" + filePath + '\'' +
                ", size=" + size +
                ", progress=" + progress +
                ", speed=" + speed +
                ", status=" + status +
                ", stopByNetwork=" + stopByNetwork +
                ", selected=" + selected +
                ", thumbnail=" + thumbnail +
                '}';
    }
}
