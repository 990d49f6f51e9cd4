/*
 * Inserts display records and reads back latest show times and today's show counts.
 */
package com.dalmetor.network.db;

import com.dalmetor.network.bean.DisplayRecord;

interface DisplayRecordDao {

    void insert(DisplayRecord record);

    long getLastShowTime(String position,String action);

    long getLastShowTimeExcludingAction(String action);

    int countTodayShows(String position, String action);

}
