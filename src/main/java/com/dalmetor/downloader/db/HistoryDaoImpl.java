/*
 * Implements HistoryDao over a Room database, storing VideoSource records in the HistoryInfo
 * table. The constructor builds three reusable statements: an insert, a delete keyed on id and a
 * clear-all. Each write method runs one of them inside its own transaction, which commits only if
 * the statement returns normally. getHistoryPage instead builds a pooled query on each call and
 * maps every returned row into a new VideoSource.
 */
package com.dalmetor.downloader.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.dalmetor.downloader.beans.VideoSource;

import java.util.ArrayList;
import java.util.List;

public class HistoryDaoImpl implements HistoryDao{
    /**
     * Every adapter and method shares this database, and each write begins and ends its
     * transaction on it.
     */
    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapterOfHistoryInfo;
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfHistoryInfo;
    private final SharedSQLiteStatement __preparedStmtOfClearHistory;

    public HistoryDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfHistoryInfo = new EntityInsertionAdapter<VideoSource>(__db) {
            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL, so a VideoSource whose id was never set lets
                // the table supply one when id is its integer key; any other id is written as
                // given. OR ABORT makes a conflicting row fail the insert with an exception
                // instead of replacing the stored row.
                return "INSERT OR ABORT INTO `HistoryInfo`(`id`,`history_url`,`history_title`,`history_icon`,`history_time`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, VideoSource value) {
                // The id column takes getId(), and the other fields fill url, title, icon and
                // time in that order. getHistoryPage reads them back with the same mapping, so the
                // two must change together.
                statement.bindLong(1, value.getId());
                if (value.getPageUrl() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getPageUrl());
                }

                if (value.getTitle() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getTitle());
                }

                if (value.getIconUrl() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getIconUrl());
                }

                // Time is bound as a plain number, so it is never stored as NULL.
                statement.bindLong(5, value.getTime());
            }
        };
        this.__deletionAdapterOfHistoryInfo = new EntityDeletionOrUpdateAdapter<VideoSource>(__db) {
            @Override
            public String createQuery() {
                // Matches on id, bound from getId() just as on insert.
                return "DELETE FROM `HistoryInfo` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, VideoSource value) {
                statement.bindLong(1, value.getId());
            }
        };
        // This statement takes no parameters. clearHistory acquires and releases it on each call,
        // so one compiled copy is reused.
        this.__preparedStmtOfClearHistory = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // SQLite matches table names regardless of case, so this lowercase name reaches
                // the same HistoryInfo table the adapters write.
                return "delete from historyinfo";
            }
        };
    }

    @Override
    public long insertHistory(VideoSource history) {
        this.__db.beginTransaction();
        long _result;
        try {
            // Returns the new row's id. If the insert throws, setTransactionSuccessful is skipped
            // and endTransaction rolls back, so no row is kept and the exception reaches the
            // caller.
            _result = this.__insertionAdapterOfHistoryInfo.insertAndReturnId(history);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

        return _result;
    }

    @Override
    public int deleteHistory(VideoSource history) {
        int total = 0;
        this.__db.beginTransaction();

        try {
            // handle returns the number of rows removed, so a VideoSource whose id matches no row
            // yields 0 rather than an error.
            total += this.__deletionAdapterOfHistoryInfo.handle(history);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

        return total;
    }

    @Override
    public void clearHistory() {
        SupportSQLiteStatement _stmt = this.__preparedStmtOfClearHistory.acquire();
        this.__db.beginTransaction();

        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            // Released only after the transaction ends, including on failure, so the statement is
            // returned for the next clearHistory call.
            this.__preparedStmtOfClearHistory.release(_stmt);
        }

    }

    @Override
    public List<VideoSource> getHistoryPage(int start, int limit) {
        // In SQLite's LIMIT a,b form, the first value is the offset and the second is the row
        // count. With start 20 and limit 10, rows 21 through 30 come back, counting down from the
        // highest id.
        String _sql = "select * from historyinfo order by id desc limit?,?";
        // The pooled query is sized for the two bound parameters and must be released, which the
        // finally block does even if mapping throws.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);

        _statement.bindLong(1, start);
        _statement.bindLong(2, limit);

        Cursor _cursor = this.__db.query(_statement);
        try {
            // Column positions are looked up by name once, before the loop; a missing column
            // throws instead of returning -1.
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfPageUrl = _cursor.getColumnIndexOrThrow("history_url");
            int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("history_title");
            int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("history_icon");
            int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("history_time");

            // Pre-sized to the row count; an empty page gives an empty list, never null.
            List<VideoSource> _result = new ArrayList(_cursor.getCount());

            while(_cursor.moveToNext()) {
                VideoSource _item = new VideoSource();

                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _item.setPageUrl(_cursor.getString(_cursorIndexOfPageUrl));
                _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
                _item.setIconUrl(_cursor.getString(_cursorIndexOfIconUrl));
                _item.setTime(_cursor.getLong(_cursorIndexOfDate));

                _result.add(_item);
            }

            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
