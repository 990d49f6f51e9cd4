/*
 * Reports whether a host's last label is one of a fixed list of suffixes, using a lookup map
 * filled on first use.
 */
package com.dalmetor.downloader.util;

import java.util.HashMap;
import java.util.Map;

public class TopLevelDomains {
    public static String[] SUFFIXES = {".com", ".xyz", ".net", ".top", ".tech", ".org",
            ".gov", ".edu", ".ink", ".red", ".int", ".mil", ".cn", ".cc", ".tv", ".biz"};

    static Map<String, String> suffixMap = new HashMap<>();

    public static boolean hasDomainSuffix(String host) {
        // Only the keys matter for the lookup. The values are the index strings.
        if (suffixMap.isEmpty()) {
            for (int i = 0; i < SUFFIXES.length; i++) {
                suffixMap.put(SUFFIXES[i], i + "");
            }
        }
        // For example, "a.b.org" gives ".org", which matches. "localhost" has no dot and gives
        // false. "a.com." ends in an empty label, checks ".", and gives false. Matching is
        // case-sensitive, so ".COM" does not match.
        int indexOf = host.lastIndexOf(".");
        if (indexOf != -1) {
            String suffix = host.substring(indexOf + 1);
            suffix = "." + suffix;
            if (suffixMap.containsKey(suffix)) {
                return true;
            }
        }
        return false;
    }
}
