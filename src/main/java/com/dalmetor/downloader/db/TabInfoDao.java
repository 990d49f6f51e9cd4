/*
 * Declares insert, delete and update of one TabInfo, plus listing all stored ones.
 */
package com.dalmetor.downloader.db;

import com.dalmetor.downloader.beans.TabInfo;

import java.util.List;

public interface TabInfoDao {
    long insert(TabInfo tabInfo);
    int delete(TabInfo tabInfo);
    int update(TabInfo tabInfo);
    List<TabInfo> getAll();
}
