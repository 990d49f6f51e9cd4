/*
 * Joins the two parts with an underscore, so "home" and "video" give "home_video".
 */
package com.dalmetor.network.key;

/**
 * 描述：用下划线拼接两部分得到key
 */
public class KeyBuilder {

    public static String buildKey(String position, String adType) {
        return position + "_" + adType;
    }
}
