/*
 * Implements TabInfoDao over a Room database, storing TabInfo records in the TabInfo table and
 * finding each row by its web_uuid string. The constructor builds insert, delete and update
 * adapters; the insert and update adapters fill the same five columns in the same order. insert,
 * delete and update each run one adapter inside their own transaction, which commits only when the
 * adapter returns normally. getAll reads every row back using the same column-to-field mapping.
 */
package com.dalmetor.downloader.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.dalmetor.downloader.beans.TabInfo;

import java.util.ArrayList;
import java.util.List;

public class TabInfoDaoImpl implements TabInfoDao{
    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapterOfTabInfo;
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfTabInfo;
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfTabInfo;

    public TabInfoDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfTabInfo = new EntityInsertionAdapter<TabInfo>(__db) {
            @Override
            public String createQuery() {
                // Unlike the history insert, every column including the key comes from the object,
                // so the caller must supply the uuid. OR ABORT makes an insert that conflicts with
                // a stored row throw instead of overwriting it.
                return "INSERT OR ABORT INTO `TabInfo`(`web_uuid`,`web_title`,`web_url`,`web_icon`,`web_time`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, TabInfo value) {
                // Each string field binds NULL when unset, so a missing value is stored as NULL
                // rather than passed to bindString.
                if (value.getUuid() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getUuid());
                }

                if (value.getTitle() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getTitle());
                }

                if (value.getUrl() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getUrl());
                }

                if (value.getIconUrl() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getIconUrl());
                }

                // Time is a primitive long and is always bound, so it is never NULL.
                statement.bindLong(5, value.getTime());
            }
        };
        this.__deletionAdapterOfTabInfo = new EntityDeletionOrUpdateAdapter<TabInfo>(__db) {
            @Override
            public String createQuery() {
                // Rows are matched by uuid alone. A TabInfo with a null uuid binds NULL, and
                // web_uuid = NULL is never true in SQL, so such a delete removes nothing and
                // returns 0.
                return "DELETE FROM `TabInfo` WHERE `web_uuid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, TabInfo value) {
                if (value.getUuid() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getUuid());
                }
            }
        };
        this.__updateAdapterOfTabInfo = new EntityDeletionOrUpdateAdapter<TabInfo>(__db) {
            @Override
            public String createQuery() {
                // The WHERE value is the same uuid written to web_uuid. update therefore rewrites
                // the other four columns of an existing row but cannot move a row to a new uuid.
                return "UPDATE OR ABORT `TabInfo` SET `web_uuid` = ?,`web_title` = ?,`web_url` = ?,`web_icon` = ?,`web_time` = ? WHERE `web_uuid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, TabInfo value) {
                if (value.getUuid() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getUuid());
                }

                if (value.getTitle() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getTitle());
                }

                if (value.getUrl() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getUrl());
                }

                if (value.getIconUrl() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getIconUrl());
                }

                statement.bindLong(5, value.getTime());
                // Parameter 6 fills the WHERE clause and repeats the uuid bound to parameter 1. A
                // null uuid here matches no row, just as in delete.
                if (value.getUuid() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getUuid());
                }

            }
        };
    }

    @Override
    public long insert(TabInfo tabInfo) {
        this.__db.beginTransaction();
        long _result;

        try {
            // Returns SQLite's row id, not the uuid. An insert that throws skips
            // setTransactionSuccessful, so endTransaction rolls back and the exception propagates
            // to the caller.
            _result = this.__insertionAdapterOfTabInfo.insertAndReturnId(tabInfo);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

        return _result;
    }

    @Override
    public int delete(TabInfo tabInfo) {
        int total = 0;
        this.__db.beginTransaction();

        try {
            // handle reports the number of rows deleted, which is 0 when no row has this uuid.
            total += this.__deletionAdapterOfTabInfo.handle(tabInfo);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

        return total;
    }

    @Override
    public int update(TabInfo tabInfo) {
        int total = 0;
        this.__db.beginTransaction();

        try {
            // Returns the number of rows changed. A result of 0 means no row had this uuid; update
            // never inserts a missing tab.
            total += this.__updateAdapterOfTabInfo.handle(tabInfo);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

        return total;
    }

    @Override
    public List<TabInfo> getAll() {
        // There is no ORDER BY, so rows come back in whatever order SQLite scans the table.
        String _sql = "select * from tabinfo";
        // With no parameters, the pooled query is acquired with zero arguments. The finally block
        // releases it and closes the cursor even if mapping throws.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        Cursor _cursor = this.__db.query(_statement);

        try {
            // Column positions are resolved by name once; these names must match the columns the
            // adapters write.
            int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("web_uuid");
            int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("web_title");
            int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("web_url");
            int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("web_icon");
            int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("web_time");

            // Sized to the row count; an empty table yields an empty list.
            List<TabInfo> _result = new ArrayList(_cursor.getCount());
            while(_cursor.moveToNext()) {
                TabInfo _item = new TabInfo();
                _item.setUuid(_cursor.getString(_cursorIndexOfUuid));
                _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
                _item.setUrl(_cursor.getString(_cursorIndexOfUrl));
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
