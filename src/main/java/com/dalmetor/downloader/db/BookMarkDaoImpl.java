package com.dalmetor.downloader.db;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.b_2;
import android.database.Cursor;

import com.dalmetor.downloader.beans.VideoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 书签 dao
 */
public class BookMarkDaoImpl implements BookMarkDao {

    private final RoomDatabase database;

    private final android.arch.persistence.room.c insertionAdapter;

    private final b_2 deletionAdapter;

    /**
     * Field mapping: position to id, title to book_title, url to book_url, thumbUrl to book_icon,
     * fileName to book_host. Both read queries below use the same mapping.
     */
    public BookMarkDaoImpl(final RoomDatabase database) {
        this.database = database;
        insertionAdapter = new android.arch.persistence.room.c<VideoItem>(database) {

            @Override
            public String a() {
                // nullif turns a position of 0 into NULL, so AUTOINCREMENT picks the id. Any other
                // position is used as the id directly, and a duplicate id aborts the insert.
                return "INSERT OR ABORT INTO `BookMarkInfo`(`id`,`book_title`,`book_url`,`book_icon`,`book_host`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void a(android.arch.persistence.a.f stmt, VideoItem value) {
                stmt.a(1, value.getPosition());
                // Null fields go through the one-argument a(index) form instead of the
                // two-argument form.
                if (value.getTitle() == null) {
                    stmt.a(2);
                } else {
                    stmt.a(2, value.getTitle());
                }
                if (value.getUrl() == null) {
                    stmt.a(3);
                } else {
                    stmt.a(3, value.getUrl());
                }
                if (value.getThumbUrl() == null) {
                    stmt.a(4);
                } else {
                    stmt.a(4, value.getThumbUrl());
                }

                if (value.getFileName() == null) {
                    stmt.a(5);
                } else {
                    stmt.a(5, value.getFileName());
                }
            }
        };
        deletionAdapter = new b_2<VideoItem>(database) {
            @Override
            public String a() {
                // Matches on id alone; the item's other fields are ignored. Rows inserted through
                // this adapter never have id 0, so a position of 0 deletes nothing.
                return "DELETE FROM `BookMarkInfo` WHERE `id` = ?";
            }

            @Override
            public void a(android.arch.persistence.a.f stmt, VideoItem value) {
                stmt.a(1, value.getPosition());
            }
        };
    }

    @Override
    public long insertBookMark(VideoItem videoItem) {
        long _result;
        // f runs before try, h is the last step inside it, and g sits in finally. If the insert
        // throws, h is skipped but g still runs.
        this.database.f();
        try {
            _result = this.insertionAdapter.b(videoItem);
            this.database.h();
        } finally {
            this.database.g();
        }
        return _result;
    }

    @Override
    public int deleteBookMark(VideoItem videoItem) {
        int _total = 0;
        // Same f, h, g order as in insertBookMark.
        this.database.f();
        try {
            _total += this.deletionAdapter.a(videoItem);
            this.database.h();
        } finally {
            this.database.g();
        }
        return _total;
    }

    @Override
    public List<VideoItem> getAllBookMarks() {
        // The lower-case table name works because SQLite table names are case-insensitive. An
        // empty table yields an empty list, never null.
        final String _sql = "select * from bookmarkinfo";
        final android.arch.persistence.room.h _statement = android.arch.persistence.room.h.a(_sql, 0);
        final Cursor _cursor = this.database.a(_statement);
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, before
            // any row is read.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfBookTitle = _cursor.getColumnIndexOrThrow("book_title");
            final int _cursorIndexOfBookUrl = _cursor.getColumnIndexOrThrow("book_url");
            final int _cursorIndexOfBookIcon = _cursor.getColumnIndexOrThrow("book_icon");
            final int _cursorIndexOfBookHost = _cursor.getColumnIndexOrThrow("book_host");
            final List<VideoItem> _result = new ArrayList<VideoItem>(_cursor.getCount());
            VideoItem _item;
            while (_cursor.moveToNext()) {
                _item = new VideoItem();
                _item.setPosition(_cursor.getInt(_cursorIndexOfId));
                _item.setTitle(_cursor.getString(_cursorIndexOfBookTitle));
                _item.setUrl(_cursor.getString(_cursorIndexOfBookUrl));
                _item.setThumbUrl(_cursor.getString(_cursorIndexOfBookIcon));
                _item.setFileName(_cursor.getString(_cursorIndexOfBookHost));
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and _statement.b() runs even when mapping throws.
            _cursor.close();
            _statement.b();
        }
    }

    @Override
    public List<VideoItem> getBookMarksByUrl(String bookUrl) {
        // On TEXT, = is an exact, case-sensitive match under SQLite's default collation. Every
        // bookmark with that URL is returned.
        final String _sql = "select * from bookmarkinfo where book_url=?";
        final android.arch.persistence.room.h _statement = android.arch.persistence.room.h.a(_sql, 1);
        if (bookUrl == null) {
            _statement.a(1);
        } else {
            _statement.a(1, bookUrl);
        }
        final Cursor _cursor = this.database.a(_statement);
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
                _item.setPosition(_cursor.getInt(_cursorIndexOfId));
                _item.setTitle(_cursor.getString(_cursorIndexOfBookTitle));
                _item.setUrl(_cursor.getString(_cursorIndexOfBookUrl));
                _item.setThumbUrl(_cursor.getString(_cursorIndexOfBookIcon));
                _item.setFileName(_cursor.getString(_cursorIndexOfBookHost));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.b();
        }
    }

}
