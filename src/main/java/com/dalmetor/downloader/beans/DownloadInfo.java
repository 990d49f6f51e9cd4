/*
 * Describes one download: its source url, local path, task name, size, selection and downloaded
 * state, plus a save path. String getters replace null with an empty string, and equals and
 * hashCode go through those getters, so a null value and an empty one compare equal. The
 * Parcelable methods write and read all seven fields in one fixed order, and both sides must stay
 * in step.
 */
package com.dalmetor.downloader.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 下载的视频Bean
 */
public class DownloadInfo implements Parcelable {
    private String url;//下载视频链接
    private String path;//下载到本地的路径
    private String name;//下载任务名
    private long totalBytes;//完整的大小
    private boolean selected;//是否选中
    private String savePath;
    private boolean downloaded;//已下载

    public DownloadInfo() {
    }

    public String getUrl() {
        return url == null ? "" : url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path == null ? "" : path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getSavePath() {
        return savePath == null ? "" : savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly. Strings are written raw,
        // so nulls survive the round trip, and each boolean is stored as one byte.
        dest.writeString(this.url);
        dest.writeString(this.path);
        dest.writeString(this.name);
        dest.writeLong(this.totalBytes);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeString(this.savePath);
        dest.writeByte(this.downloaded ? (byte) 1 : (byte) 0);
    }

    protected DownloadInfo(Parcel in) {
        this.url = in.readString();
        this.path = in.readString();
        this.name = in.readString();
        this.totalBytes = in.readLong();
        // Any nonzero byte reads as true, matching the 1 written for true.
        this.selected = in.readByte() != 0;
        this.savePath = in.readString();
        this.downloaded = in.readByte() != 0;
    }

    public static final Parcelable.Creator<DownloadInfo> CREATOR = new Parcelable.Creator<DownloadInfo>() {
        @Override
        public DownloadInfo createFromParcel(Parcel source) {
            return new DownloadInfo(source);
        }

        @Override
        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };

    /**
     * All seven fields take part, including selected and downloaded, so the same download compares
     * unequal once selected or marked downloaded.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DownloadInfo that = (DownloadInfo) o;

        if (totalBytes != that.totalBytes) return false;
        if (selected != that.selected) return false;
        if (downloaded != that.downloaded) return false;
        // Compared through the getters, so a null url equals an empty one.
        if (!getUrl().equals(that.getUrl())) return false;
        if (!getPath().equals(that.getPath())) return false;
        if (!getName().equals(that.getName())) return false;
        return getSavePath().equals(that.getSavePath());

    }

    @Override
    public int hashCode() {
        int result = getUrl().hashCode();
        result = 31 * result + getPath().hashCode();
        result = 31 * result + getName().hashCode();
        // Folds the long by XORing its two halves. For example, 0x100000001 gives 0x100000000,
        // which casts to int 0.
        result = 31 * result + (int) (totalBytes ^ (totalBytes >>> 32));
        result = 31 * result + (selected ? 1 : 0);
        result = 31 * result + getSavePath().hashCode();
        result = 31 * result + (downloaded ? 1 : 0);
        return result;
    }
}
