/*
 * Stores VideoItem objects as rows of the BookMarkInfo table through a RoomDatabase. The
 * constructor prepares two statement adapters: one binds an item's five fields for insert, and the
 * other binds only its id for delete. The insert and delete methods each run their adapter inside
 * a transaction of their own. Both queries read rows back into new VideoItem objects with the same
 * column-to-field mapping, and they close the cursor and release the pooled statement when done.
 */
package com.dalmetor.downloader.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.dalmetor.downloader.beans.VideoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 书签 dao
 */
public class BookMarkDaoImpl implements BookMarkDao {

    /**
     * Supplies the transactions and the cursor queries for every method here.
     */
    private final RoomDatabase database;

    /**
     * Built once in the constructor and reused for each insertBookMark call.
     */
    private final EntityInsertionAdapter insertionAdapter;

    private final EntityDeletionOrUpdateAdapter deletionAdapter;

    /**
     * Field mapping: id to id, title to book_title, url to book_url, thumbUrl to book_icon,
     * host to book_host. Both read queries below use the same mapping.
     */
    public BookMarkDaoImpl(final RoomDatabase database) {
        this.database = database;
        insertionAdapter = new EntityInsertionAdapter<VideoItem>(database) {

            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL, so AUTOINCREMENT picks the id. Any other
                // id is used directly, and a duplicate id aborts the insert.
                return "INSERT OR ABORT INTO `BookMarkInfo`(`id`,`book_title`,`book_url`,`book_icon`,`book_host`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, VideoItem value) {
                // Binding an id of 0 lets nullif turn it into NULL. For example, a new item with
                // id 0 is stored under the next AUTOINCREMENT id, while an item already holding id
                // 7 is inserted as 7.
                stmt.bindLong(1, value.getId());
                // Null fields go through bindNull(index) instead of bindString.
                if (value.getTitle() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTitle());
                }
                if (value.getUrl() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getUrl());
                }
                if (value.getThumbUrl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getThumbUrl());
                }

                if (value.getHost() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getHost());
                }
            }
        };
        deletionAdapter = new EntityDeletionOrUpdateAdapter<VideoItem>(database) {
            @Override
            public String createQuery() {
                // Matches on id alone; the item's other fields are ignored. Rows inserted through
                // this adapter never have id 0, so an id of 0 deletes nothing.
                return "DELETE FROM `BookMarkInfo` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, VideoItem value) {
                stmt.bindLong(1, value.getId());
            }
        };
    }

    @Override
    public long insertBookMark(VideoItem videoItem) {
        long _result;
        // beginTransaction runs before try, setTransactionSuccessful is the last step inside it,
        // and endTransaction sits in finally. If the insert throws, setTransactionSuccessful is
        // skipped but endTransaction still runs.
        this.database.beginTransaction();
        try {
            // insertAndReturnId yields the new row's rowid, which for BookMarkInfo is the id
            // itself because id is an INTEGER PRIMARY KEY.
            _result = this.insertionAdapter.insertAndReturnId(videoItem);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
        return _result;
    }

    @Override
    public int deleteBookMark(VideoItem videoItem) {
        int _total = 0;
        // Same beginTransaction, setTransactionSuccessful, endTransaction order as in
        // insertBookMark.
        this.database.beginTransaction();
        try {
            // handle returns the number of rows deleted: 1 when a row has the item's id and 0
            // otherwise, since id is the primary key.
            _total += this.deletionAdapter.handle(videoItem);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
        return _total;
    }

    @Override
    public List<VideoItem> getAllBookMarks() {
        // The lowercase bookmarkinfo still names the BookMarkInfo table because SQLite table names
        // are case-insensitive. An empty table yields an empty list, not null.
        final String _sql = "select * from bookmarkinfo";
        // The 0 is the number of bind arguments. The statement comes from a shared pool, so it
        // must be released, which the finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = this.database.query(_statement);
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so a
            // table lacking one of these five columns fails here instead of leaving fields null.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfBookTitle = _cursor.getColumnIndexOrThrow("book_title");
            final int _cursorIndexOfBookUrl = _cursor.getColumnIndexOrThrow("book_url");
            final int _cursorIndexOfBookIcon = _cursor.getColumnIndexOrThrow("book_icon");
            final int _cursorIndexOfBookHost = _cursor.getColumnIndexOrThrow("book_host");
            // getCount() pre-sizes the list to the number of rows the query returned.
            final List<VideoItem> _result = new ArrayList<VideoItem>(_cursor.getCount());
            VideoItem _item;
            while (_cursor.moveToNext()) {
                _item = new VideoItem();
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _item.setTitle(_cursor.getString(_cursorIndexOfBookTitle));
                _item.setUrl(_cursor.getString(_cursorIndexOfBookUrl));
                _item.setThumbUrl(_cursor.getString(_cursorIndexOfBookIcon));
                _item.setHost(_cursor.getString(_cursorIndexOfBookHost));
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and _statement.release() runs even when mapping throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<VideoItem> getBookMarksByUrl(String bookUrl) {
        final String _sql = "select * from bookmarkinfo where book_url=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // A null bookUrl binds NULL. Because book_url = NULL is never true in SQLite, that call
        // returns an empty list.
        if (bookUrl == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, bookUrl);
        }
        // Several rows come back when the same URL was bookmarked more than once, since nothing in
        // the table makes book_url unique.
        final Cursor _cursor = this.database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfBookTitle = _cursor.getColumnIndexOrThrow("book_title");
            final int _cursorIndexOfBookUrl = _cursor.getColumnIndexOrThrow("book_url");
            final int _cursorIndexOfBookIcon = _cursor.getColumnIndexOrThrow("book_icon");
            final int _cursorIndexOfBookHost = _cursor.getColumnIndexOrThrow("book_host");
            final List<VideoItem> _result = new ArrayList<VideoItem>(_cursor.getCount());
            VideoItem _item;
            while (_cursor.moveToNext()) {
                _item = new VideoItem();
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _item.setTitle(_cursor.getString(_cursorIndexOfBookTitle));
                _item.setUrl(_cursor.getString(_cursorIndexOfBookUrl));
                _item.setThumbUrl(_cursor.getString(_cursorIndexOfBookIcon));
                _item.setHost(_cursor.getString(_cursorIndexOfBookHost));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

}
