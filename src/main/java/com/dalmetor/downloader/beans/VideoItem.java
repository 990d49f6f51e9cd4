package com.dalmetor.downloader.beans;

public class VideoItem {
    private int position;
    private String title;//视频标题
    private String url;//文件url
    private String thumbUrl;//封面图url
    private String fileName;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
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

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    /**
     * Identity is the url alone; title, position, thumbnail and file name are ignored, so items
     * sharing a url collapse in sets and maps.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VideoItem videoItem = (VideoItem) o;

        return url.equals(videoItem.url);

    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }
}
