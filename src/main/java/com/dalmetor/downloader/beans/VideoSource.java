/*
 * Holds a browsed page's url, title, icon url, time and id. Identity comes from the pageUrl and
 * title pair, and hashCode mixes the same two fields with null counted as 0, so equal sources hash
 * alike.
 */
package com.dalmetor.downloader.beans;

public class VideoSource {
    private String pageUrl;//网页地址
    private String title;
    private String iconUrl;
    private long time;
    /**
     * Package-private, so code in this package can set it without going through setId.
     */
    int id;

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Two sources are equal when pageUrl and title both match, with null matching only null.
     * Icon, time and id are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VideoSource source = (VideoSource) o;

        if (pageUrl != null ? !pageUrl.equals(source.pageUrl) : source.pageUrl != null) return false;
        return title != null ? title.equals(source.title) : source.title == null;
    }

    @Override
    public int hashCode() {
        int result = pageUrl != null ? pageUrl.hashCode() : 0;
        // The 31-based mix means a source with a null pageUrl and title T hashes to T's own hash,
        // since 31 times 0 adds nothing.
        result = 31 * result + (title != null ? title.hashCode() : 0);
        return result;
    }
}
