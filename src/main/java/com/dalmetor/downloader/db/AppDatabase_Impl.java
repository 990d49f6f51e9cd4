package com.dalmetor.downloader.db;

import android.arch.persistence.room.RoomDatabase;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Implementation of AppDatabase for four tables: VideoInfo, TabInfo, HistoryInfo and BookMarkInfo.
 * The CREATE statements in b and the expected descriptions in e must describe the same columns.
 */
public class AppDatabase_Impl extends AppDatabase {
    /**
     * These fields are volatile so that the unlocked read in each DAO getter never sees a partly
     * built DAO.
     */
    private volatile DownloadTaskDao videoDao;

    private volatile TabInfoDao tabDao;

    private volatile HistoryDao historyDao;

    private volatile BookMarkDao bookMarkDao;

    @Override
    protected android.arch.persistence.a.c b(android.arch.persistence.room.a_2 aconfig) {
        // The 2 here equals the second argument of MIGRATION_1_2 in AppDatabase.
        final android.arch.persistence.room.g _openHelper = new android.arch.persistence.room.g(aconfig, new android.arch.persistence.room.g.a_2(2) {
            @Override
            public void b(android.arch.persistence.a.b _db) {
                // These columns must match the expected VideoInfo description in e, including
                // stop_by_network NOT NULL, or that check throws IllegalStateException.
                _db.c("CREATE TABLE IF NOT EXISTS `VideoInfo` (`id` INTEGER NOT NULL, `page_url` TEXT, `video_url` TEXT, `name` TEXT, `duration` INTEGER NOT NULL, `file_path` TEXT, `size` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `status` INTEGER NOT NULL, `stop_by_network` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.c("CREATE TABLE IF NOT EXISTS `TabInfo` (`web_uuid` TEXT NOT NULL, `web_title` TEXT, `web_url` TEXT, `web_icon` TEXT, `web_time` INTEGER NOT NULL, PRIMARY KEY(`web_uuid`))");
                _db.c("CREATE TABLE IF NOT EXISTS `HistoryInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `history_url` TEXT, `history_title` TEXT, `history_icon` TEXT, `history_time` INTEGER NOT NULL)");
                _db.c("CREATE TABLE IF NOT EXISTS `BookMarkInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `book_title` TEXT, `book_url` TEXT, `book_icon` TEXT, `book_host` TEXT)");
                // room_master_table is created alongside the entity tables and holds a single row,
                // with id 42.
                _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This hash string is the same literal that is passed to the helper constructor
                // below; keep the two equal.
                _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"31097483914621382e33d64573093795\")");
            }

            @Override
            public void a(android.arch.persistence.a.b _db) {
                // Drops only the four entity tables and leaves room_master_table. Because the
                // CREATE statements use IF NOT EXISTS, they still work while that table remains.
                _db.c("DROP TABLE IF EXISTS `VideoInfo`");
                _db.c("DROP TABLE IF EXISTS `TabInfo`");
                _db.c("DROP TABLE IF EXISTS `HistoryInfo`");
                _db.c("DROP TABLE IF EXISTS `BookMarkInfo`");
            }

            @Override
            protected void d(android.arch.persistence.a.b _db) {
                // Does nothing when c_3 is null; otherwise calls a(_db) on every entry, in list
                // order.
                if (AppDatabase_Impl.this.c_3 != null) {
                    int _size = AppDatabase_Impl.this.c_3.size();
                    for (int _i = 0; _i < _size; _i ++) {
                        ((RoomDatabase.b) AppDatabase_Impl.this.c_3.get(_i)).a(_db);
                    }
                }
            }

            @Override
            public void c(android.arch.persistence.a.b _db) {
                // The field a is set before a(_db) and the c_3 loop run, so all of them run with
                // this _db already stored.
                AppDatabase_Impl.this.a = _db;
                AppDatabase_Impl.this.a(_db);
                // Same loop shape as in d, but each entry gets b(_db).
                if (AppDatabase_Impl.this.c_3 != null) {
                    int _size = AppDatabase_Impl.this.c_3.size();
                    for (int _i = 0; _i < _size; _i ++) {
                        ((RoomDatabase.b) AppDatabase_Impl.this.c_3.get(_i)).b(_db);
                    }
                }
            }

            @Override
            protected void e(android.arch.persistence.a.b _db) {
                // Each entry is (name, type, flag, key position). The flag mirrors NOT NULL in the
                // CREATE statement, and the key position is 1 only for the primary key. For
                // example, id gives (INTEGER, true, 1) and page_url gives (TEXT, false, 0). The
                // map capacity 10 equals the column count.
                final HashMap<String, android.arch.persistence.room.b.a_2.a_3> _columnsVideoInfo = new HashMap<String, android.arch.persistence.room.b.a_2.a_3>(10);
                _columnsVideoInfo.put("id", new android.arch.persistence.room.b.a_2.a_3("id", "INTEGER", true, 1));
                _columnsVideoInfo.put("page_url", new android.arch.persistence.room.b.a_2.a_3("page_url", "TEXT", false, 0));
                _columnsVideoInfo.put("video_url", new android.arch.persistence.room.b.a_2.a_3("video_url", "TEXT", false, 0));
                _columnsVideoInfo.put("name", new android.arch.persistence.room.b.a_2.a_3("name", "TEXT", false, 0));
                _columnsVideoInfo.put("duration", new android.arch.persistence.room.b.a_2.a_3("duration", "INTEGER", true, 0));
                _columnsVideoInfo.put("file_path", new android.arch.persistence.room.b.a_2.a_3("file_path", "TEXT", false, 0));
                _columnsVideoInfo.put("size", new android.arch.persistence.room.b.a_2.a_3("size", "INTEGER", true, 0));
                _columnsVideoInfo.put("progress", new android.arch.persistence.room.b.a_2.a_3("progress", "INTEGER", true, 0));
                _columnsVideoInfo.put("status", new android.arch.persistence.room.b.a_2.a_3("status", "INTEGER", true, 0));
                _columnsVideoInfo.put("stop_by_network", new android.arch.persistence.room.b.a_2.a_3("stop_by_network", "INTEGER", true, 0));
                final HashSet<android.arch.persistence.room.b.a_2.b> _foreignKeysVideoInfo = new HashSet<android.arch.persistence.room.b.a_2.b>(0);
                final HashSet<android.arch.persistence.room.b.a_2.d> _indicesVideoInfo = new HashSet<android.arch.persistence.room.b.a_2.d>(0);
                final android.arch.persistence.room.b.a_2 _infoVideoInfo = new android.arch.persistence.room.b.a_2("VideoInfo", _columnsVideoInfo, _foreignKeysVideoInfo, _indicesVideoInfo);
                // Reads the actual table from _db and compares it with the expected description.
                // Any difference throws with both descriptions, so a schema change without a
                // matching migration stops here.
                final android.arch.persistence.room.b.a_2 _existingVideoInfo = android.arch.persistence.room.b.a_2.a(_db, "VideoInfo");
                if (! _infoVideoInfo.equals(_existingVideoInfo)) {
                    throw new IllegalStateException("Migration didn't properly handle VideoInfo(com.dalmetor.downloader.beans.VideoInfo).\n"
                            + " Expected:\n" + _infoVideoInfo + "\n"
                            + " Found:\n" + _existingVideoInfo);
                }
                final HashMap<String, android.arch.persistence.room.b.a_2.a_3> _columnsTabInfo = new HashMap<String, android.arch.persistence.room.b.a_2.a_3>(5);
                _columnsTabInfo.put("web_uuid", new android.arch.persistence.room.b.a_2.a_3("web_uuid", "TEXT", true, 1));
                _columnsTabInfo.put("web_title", new android.arch.persistence.room.b.a_2.a_3("web_title", "TEXT", false, 0));
                _columnsTabInfo.put("web_url", new android.arch.persistence.room.b.a_2.a_3("web_url", "TEXT", false, 0));
                _columnsTabInfo.put("web_icon", new android.arch.persistence.room.b.a_2.a_3("web_icon", "TEXT", false, 0));
                _columnsTabInfo.put("web_time", new android.arch.persistence.room.b.a_2.a_3("web_time", "INTEGER", true, 0));
                final HashSet<android.arch.persistence.room.b.a_2.b> _foreignKeysTabInfo = new HashSet<android.arch.persistence.room.b.a_2.b>(0);
                final HashSet<android.arch.persistence.room.b.a_2.d> _indicesTabInfo = new HashSet<android.arch.persistence.room.b.a_2.d>(0);
                final android.arch.persistence.room.b.a_2 _infoTabInfo = new android.arch.persistence.room.b.a_2("TabInfo", _columnsTabInfo, _foreignKeysTabInfo, _indicesTabInfo);
                final android.arch.persistence.room.b.a_2 _existingTabInfo = android.arch.persistence.room.b.a_2.a(_db, "TabInfo");
                if (! _infoTabInfo.equals(_existingTabInfo)) {
                    throw new IllegalStateException("Migration didn't properly handle TabInfo(com.dalmetor.downloader.beans.TabInfo).\n"
                            + " Expected:\n" + _infoTabInfo + "\n"
                            + " Found:\n" + _existingTabInfo);
                }
                final HashMap<String, android.arch.persistence.room.b.a_2.a_3> _columnsHistoryInfo = new HashMap<String, android.arch.persistence.room.b.a_2.a_3>(5);
                _columnsHistoryInfo.put("id", new android.arch.persistence.room.b.a_2.a_3("id", "INTEGER", true, 1));
                _columnsHistoryInfo.put("history_url", new android.arch.persistence.room.b.a_2.a_3("history_url", "TEXT", false, 0));
                _columnsHistoryInfo.put("history_title", new android.arch.persistence.room.b.a_2.a_3("history_title", "TEXT", false, 0));
                _columnsHistoryInfo.put("history_icon", new android.arch.persistence.room.b.a_2.a_3("history_icon", "TEXT", false, 0));
                _columnsHistoryInfo.put("history_time", new android.arch.persistence.room.b.a_2.a_3("history_time", "INTEGER", true, 0));
                final HashSet<android.arch.persistence.room.b.a_2.b> _foreignKeysHistoryInfo = new HashSet<android.arch.persistence.room.b.a_2.b>(0);
                final HashSet<android.arch.persistence.room.b.a_2.d> _indicesHistoryInfo = new HashSet<android.arch.persistence.room.b.a_2.d>(0);
                final android.arch.persistence.room.b.a_2 _infoHistoryInfo = new android.arch.persistence.room.b.a_2("HistoryInfo", _columnsHistoryInfo, _foreignKeysHistoryInfo, _indicesHistoryInfo);
                final android.arch.persistence.room.b.a_2 _existingHistoryInfo = android.arch.persistence.room.b.a_2.a(_db, "HistoryInfo");
                if (! _infoHistoryInfo.equals(_existingHistoryInfo)) {
                    throw new IllegalStateException("Migration didn't properly handle HistoryInfo(com.dalmetor.downloader.beans.HistoryInfo).\n"
                            + " Expected:\n" + _infoHistoryInfo + "\n"
                            + " Found:\n" + _existingHistoryInfo);
                }
                final HashMap<String, android.arch.persistence.room.b.a_2.a_3> _columnsBookMarkInfo = new HashMap<String, android.arch.persistence.room.b.a_2.a_3>(5);
                _columnsBookMarkInfo.put("id", new android.arch.persistence.room.b.a_2.a_3("id", "INTEGER", true, 1));
                _columnsBookMarkInfo.put("book_title", new android.arch.persistence.room.b.a_2.a_3("book_title", "TEXT", false, 0));
                _columnsBookMarkInfo.put("book_url", new android.arch.persistence.room.b.a_2.a_3("book_url", "TEXT", false, 0));
                _columnsBookMarkInfo.put("book_icon", new android.arch.persistence.room.b.a_2.a_3("book_icon", "TEXT", false, 0));
                _columnsBookMarkInfo.put("book_host", new android.arch.persistence.room.b.a_2.a_3("book_host", "TEXT", false, 0));
                final HashSet<android.arch.persistence.room.b.a_2.b> _foreignKeysBookMarkInfo = new HashSet<android.arch.persistence.room.b.a_2.b>(0);
                final HashSet<android.arch.persistence.room.b.a_2.d> _indicesBookMarkInfo = new HashSet<android.arch.persistence.room.b.a_2.d>(0);
                final android.arch.persistence.room.b.a_2 _infoBookMarkInfo = new android.arch.persistence.room.b.a_2("BookMarkInfo", _columnsBookMarkInfo, _foreignKeysBookMarkInfo, _indicesBookMarkInfo);
                final android.arch.persistence.room.b.a_2 _existingBookMarkInfo = android.arch.persistence.room.b.a_2.a(_db, "BookMarkInfo");
                if (! _infoBookMarkInfo.equals(_existingBookMarkInfo)) {
                    throw new IllegalStateException("Migration didn't properly handle BookMarkInfo(com.dalmetor.downloader.beans.BookMarkInfo).\n"
                            + " Expected:\n" + _infoBookMarkInfo + "\n"
                            + " Found:\n" + _existingBookMarkInfo);
                }
            }
        }, "31097483914621382e33d64573093795", "38b11bc7388bfbb8332247b5fb004dff");
        final android.arch.persistence.a.c.b _sqliteConfig = android.arch.persistence.a.c.b.a(aconfig.b)
                .a(aconfig.c).a(_openHelper).a();
        final android.arch.persistence.a.c _helper = aconfig.a.a(_sqliteConfig);
        return _helper;
    }

    @Override
    protected android.arch.persistence.room.d c() {
        // Keep this list equal to the tables created in b.
        return new android.arch.persistence.room.d(this, "VideoInfo", "TabInfo", "HistoryInfo", "BookMarkInfo");
    }

    @Override
    public DownloadTaskDao videoDao() {
        // Double-checked locking. The unlocked read returns an existing DAO, and the second null
        // check under the lock stops two racing threads from each building one. The three getters
        // below follow the same pattern.
        if (videoDao != null) {
            return videoDao;
        } else {
            synchronized(this) {
                if(videoDao == null) {
                    videoDao = new VideoInfoDaoImpl(this);
                }
                return videoDao;
            }
        }
    }

    @Override
    public TabInfoDao tabDao() {
        if (tabDao != null) {
            return tabDao;
        } else {
            synchronized(this) {
                if(tabDao == null) {
                    tabDao = new TabInfoDaoImpl(this);
                }
                return tabDao;
            }
        }
    }

    @Override
    public HistoryDao historyDao() {
        if (historyDao != null) {
            return historyDao;
        } else {
            synchronized(this) {
                if(historyDao == null) {
                    historyDao = new HistoryDaoImpl(this);
                }
                return historyDao;
            }
        }
    }

    @Override
    public BookMarkDao bookMarkDao() {
        if (bookMarkDao != null) {
            return bookMarkDao;
        } else {
            synchronized(this) {
                if(bookMarkDao == null) {
                    bookMarkDao = new BookMarkDaoImpl(this);
                }
                return bookMarkDao;
            }
        }
    }
}
