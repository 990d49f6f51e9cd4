package com.dalmetor.downloader.beans;

public class VideoItem {
    private int id;
    private String title;//视频标题
    private String url;//文件url
    private String thumbUrl;//封面图url
    private String host;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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
     * Identity is the url alone; title, id, thumbnail and host are ignored, so items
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
