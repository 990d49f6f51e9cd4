package com.dalmetor.downloader.util;

import android.net.Uri;
import android.text.TextUtils;

import com.dalmetor.network.util.Logger;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * What the browser derives from a URL: a video's size, its file name, a site's icon and name.
 */
public class UrlHelper {

    private static final String TAG = "UrlHelper";

    private static final int TIMEOUT_MS = 10000;

    private static final int MAX_TITLE_LENGTH = 60;

    /**
     * Asks the server for the size of the resource with a HEAD request. Returns null when the
     * request fails, the answer is not 2xx, or it carries no positive Content-Length. Blocks, so
     * call it off the main thread.
     */
    public static Long getContentLength(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setInstanceFollowRedirects(true);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                Logger.info(TAG, "getContentLength: code=" + code + ", url=" + url);
                return null;
            }
            String length = connection.getHeaderField("Content-Length");
            if (TextUtils.isEmpty(length)) {
                return null;
            }
            long size = Long.parseLong(length.trim());
            return size > 0 ? size : null;
        } catch (Exception e) {
            Logger.error(TAG, "getContentLength: url=" + url + ", error=" + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The file name for a video found on a page: the page title without the characters a file
     * name may not hold, a short hash of the video URL so that videos of one page get different
     * names, and the extension of the URL's last segment (".mp4" when it has none). An empty title
     * is replaced by the segment's name, or "video".
     */
    public static String buildFileName(String videoUrl, String pageTitle) {
        String segment = TextUtils.isEmpty(videoUrl) ? null : Uri.parse(videoUrl).getLastPathSegment();
        String base = "";
        String extension = ".mp4";
        if (!TextUtils.isEmpty(segment)) {
            int dot = segment.lastIndexOf('.');
            base = dot > 0 ? segment.substring(0, dot) : segment;
            if (dot > 0 && segment.substring(dot).matches("\\.[a-zA-Z0-9]{1,5}")) {
                extension = segment.substring(dot).toLowerCase(Locale.US);
            }
        }
        String name = pageTitle == null ? "" : sanitize(pageTitle);
        if (TextUtils.isEmpty(name)) {
            name = sanitize(base);
        }
        if (TextUtils.isEmpty(name)) {
            name = "video";
        }
        if (name.length() > MAX_TITLE_LENGTH) {
            name = name.substring(0, MAX_TITLE_LENGTH).trim();
        }
        String hash = Integer.toHexString(videoUrl == null ? 0 : videoUrl.hashCode());
        return name + "_" + hash + extension;
    }

    /**
     * The site's favicon: scheme, host and port of the URL with "/favicon.ico". Null when the URL
     * has no host.
     */
    public static String getIconUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        String scheme = TextUtils.isEmpty(uri.getScheme()) ? "http" : uri.getScheme();
        String port = uri.getPort() == -1 ? "" : ":" + uri.getPort();
        return scheme + "://" + host + port + "/favicon.ico";
    }

    /**
     * The site's name shown under a bookmark: the URL's host without a leading "www.". A URL
     * without a host is returned as it is.
     */
    public static String getSiteName(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return url;
        }
        if (host.startsWith("www.")) {
            host = host.substring(4);
        }
        return host;
    }

    private static String sanitize(String text) {
        return text.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").replaceAll("\\s+", " ").trim();
    }
}
