package com.dalmetor.downloader.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Decides what the text typed in the address bar is: a full URL, a bare domain, or search words.
 */
public class UrlUtils {

    // A scheme such as "http" or "https" followed by "://" and something more.
    private static final Pattern SCHEME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.\\-]*://\\S+$");

    // Dot-separated labels of letters, digits and hyphens, such as "example.com" or "m.a.b.cn".
    private static final Pattern DOMAIN = Pattern.compile("^[a-zA-Z0-9\\-]+(\\.[a-zA-Z0-9\\-]+)+$");

    /**
     * True when the text starts with a scheme and "://", so it loads as typed.
     */
    public static boolean hasScheme(String text) {
        return !TextUtils.isEmpty(text) && SCHEME.matcher(text.trim()).matches();
    }

    /**
     * True when the text is a host name without scheme, path or spaces. Whether its suffix is a
     * known one is TopLevelDomains' decision.
     */
    public static boolean looksLikeDomain(String text) {
        return !TextUtils.isEmpty(text) && DOMAIN.matcher(text.trim()).matches();
    }
}
