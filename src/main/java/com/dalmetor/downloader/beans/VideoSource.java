package com.dalmetor.downloader.beans;

public class VideoSource {
    private String pageUrl;//网页地址
    private String videoUrl;//视频源地址
    private String filePath;//文件本地地址
    private long fileSize;//文件大小
    int status;//下载状态

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Two sources are equal when pageUrl and videoUrl both match, with null matching only null.
     * Path, size and status are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VideoSource source = (VideoSource) o;

        if (pageUrl != null ? !pageUrl.equals(source.pageUrl) : source.pageUrl != null) return false;
        return videoUrl != null ? videoUrl.equals(source.videoUrl) : source.videoUrl == null;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, counting null as 0, so equal sources hash alike.
        int result = pageUrl != null ? pageUrl.hashCode() : 0;
        result = 31 * result + (videoUrl != null ? videoUrl.hashCode() : 0);
        return result;
    }
}
