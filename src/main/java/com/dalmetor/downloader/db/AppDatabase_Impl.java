/*
 * Supplies the concrete Room database behind AppDatabase. createOpenHelper passes a RoomOpenHelper
 * delegate to the SQLite helper factory from the configuration, and that delegate creates, drops,
 * validates and opens the four tables at schema version 2. Room calls createAllTables for a new
 * file and validateMigration after migrations run; validateMigration compares each table's live
 * schema with a hard-coded description and throws on any difference. Each DAO accessor creates its
 * implementation at most once per database object, using double-checked locking on volatile
 * fields. clearAllTables empties all four tables in one transaction and refuses the main thread.
 */
package com.dalmetor.downloader.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Implementation of AppDatabase for four tables: VideoInfo, TabInfo, HistoryInfo and BookMarkInfo.
 * The CREATE statements in createAllTables and the expected descriptions in validateMigration must describe the same columns.
 */
public class AppDatabase_Impl extends AppDatabase {
    /**
     * These cached DAO instances are each created lazily by their accessor below. They are
     * volatile so that a thread skipping the synchronized block still sees a fully built object.
     */
    private volatile DownloadTaskDao videoDao;

    private volatile TabInfoDao tabDao;

    private volatile HistoryDao historyDao;

    private volatile BookMarkDao bookMarkDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration aconfig) {
        // The 2 passed to Delegate is the schema version, which the Migration(1, 2) in AppDatabase
        // ends at. The first string after the delegate must equal the identity_hash that
        // createAllTables writes into room_master_table.
        final RoomOpenHelper _openHelper = new RoomOpenHelper(aconfig, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // These columns must match the expected VideoInfo description in validateMigration, including
                // stop_by_network NOT NULL, or that check throws IllegalStateException.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `VideoInfo` (`id` INTEGER NOT NULL, `page_url` TEXT, `video_url` TEXT, `name` TEXT, `duration` INTEGER NOT NULL, `file_path` TEXT, `size` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `status` INTEGER NOT NULL, `stop_by_network` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // web_uuid is a TEXT primary key declared NOT NULL, so every tab row needs a
                // non-null uuid rather than a generated number.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `TabInfo` (`web_uuid` TEXT NOT NULL, `web_title` TEXT, `web_url` TEXT, `web_icon` TEXT, `web_time` INTEGER NOT NULL, PRIMARY KEY(`web_uuid`))");
                // HistoryInfo and BookMarkInfo use AUTOINCREMENT ids, so SQLite hands out
                // increasing ids and does not reuse ones freed by deletes.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `HistoryInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `history_url` TEXT, `history_title` TEXT, `history_icon` TEXT, `history_time` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `BookMarkInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `book_title` TEXT, `book_url` TEXT, `book_icon` TEXT, `book_host` TEXT)");
                // room_master_table holds a single row under a fixed id, and INSERT OR REPLACE
                // keeps it at one row if this runs again on an existing file.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"31097483914621382e33d64573093795\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the four entity tables are dropped; room_master_table stays in place.
                _db.execSQL("DROP TABLE IF EXISTS `VideoInfo`");
                _db.execSQL("DROP TABLE IF EXISTS `TabInfo`");
                _db.execSQL("DROP TABLE IF EXISTS `HistoryInfo`");
                _db.execSQL("DROP TABLE IF EXISTS `BookMarkInfo`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // Does nothing when mCallbacks is null; otherwise calls onCreate(_db) on every
                // entry, in list order.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i ++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The field mDatabase is set before internalInitInvalidationTracker(_db) and the
                // mCallbacks loop run, so all of them run with this _db already stored.
                AppDatabase_Impl.this.mDatabase = _db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
                // Same loop shape as in onCreate, but each entry gets onOpen(_db).
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i ++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // The map is sized to the ten VideoInfo columns, and the TabInfo, HistoryInfo and
                // BookMarkInfo maps below use 5 for their five columns.
                final HashMap<String, TableInfo.Column> _columnsVideoInfo = new HashMap<String, TableInfo.Column>(10);
                // Each entry reads as name, type, notNull, primary-key position. So id is INTEGER,
                // NOT NULL and the first key column, while page_url below is nullable and has
                // position 0, meaning it is not part of the key.
                _columnsVideoInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsVideoInfo.put("page_url", new TableInfo.Column("page_url", "TEXT", false, 0));
                _columnsVideoInfo.put("video_url", new TableInfo.Column("video_url", "TEXT", false, 0));
                _columnsVideoInfo.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                _columnsVideoInfo.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0));
                _columnsVideoInfo.put("file_path", new TableInfo.Column("file_path", "TEXT", false, 0));
                _columnsVideoInfo.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
                _columnsVideoInfo.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0));
                _columnsVideoInfo.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
                // INTEGER and NOT NULL here match the column that the 1-to-2 migration's ALTER
                // TABLE adds.
                _columnsVideoInfo.put("stop_by_network", new TableInfo.Column("stop_by_network", "INTEGER", true, 0));
                // Both sets are empty, so VideoInfo is expected to carry no foreign keys.
                final HashSet<TableInfo.ForeignKey> _foreignKeysVideoInfo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesVideoInfo = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoVideoInfo = new TableInfo("VideoInfo", _columnsVideoInfo, _foreignKeysVideoInfo, _indicesVideoInfo);
                // TableInfo.read describes the table as it exists in the opened file, so the
                // equals below compares the expected columns with the real schema.
                final TableInfo _existingVideoInfo = TableInfo.read(_db, "VideoInfo");
                // On a mismatch the exception text prints both descriptions, which shows the
                // column that differs. A missing table reads back with no columns, so it fails
                // here too.
                if (! _infoVideoInfo.equals(_existingVideoInfo)) {
                    throw new IllegalStateException("Migration didn't properly handle VideoInfo(com.dalmetor.downloader.beans.VideoInfo).\n"
                            + " Expected:\n" + _infoVideoInfo + "\n"
                            + " Found:\n" + _existingVideoInfo);
                }
                // TabInfo is keyed by the TEXT column web_uuid at position 1 rather than by an
                // integer id.
                final HashMap<String, TableInfo.Column> _columnsTabInfo = new HashMap<String, TableInfo.Column>(5);
                _columnsTabInfo.put("web_uuid", new TableInfo.Column("web_uuid", "TEXT", true, 1));
                _columnsTabInfo.put("web_title", new TableInfo.Column("web_title", "TEXT", false, 0));
                _columnsTabInfo.put("web_url", new TableInfo.Column("web_url", "TEXT", false, 0));
                _columnsTabInfo.put("web_icon", new TableInfo.Column("web_icon", "TEXT", false, 0));
                _columnsTabInfo.put("web_time", new TableInfo.Column("web_time", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTabInfo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTabInfo = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTabInfo = new TableInfo("TabInfo", _columnsTabInfo, _foreignKeysTabInfo, _indicesTabInfo);
                final TableInfo _existingTabInfo = TableInfo.read(_db, "TabInfo");
                if (! _infoTabInfo.equals(_existingTabInfo)) {
                    throw new IllegalStateException("Migration didn't properly handle TabInfo(com.dalmetor.downloader.beans.TabInfo).\n"
                            + " Expected:\n" + _infoTabInfo + "\n"
                            + " Found:\n" + _existingTabInfo);
                }
                // HistoryInfo's id is expected as INTEGER NOT NULL at key position 1, which
                // matches its AUTOINCREMENT column.
                final HashMap<String, TableInfo.Column> _columnsHistoryInfo = new HashMap<String, TableInfo.Column>(5);
                _columnsHistoryInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsHistoryInfo.put("history_url", new TableInfo.Column("history_url", "TEXT", false, 0));
                _columnsHistoryInfo.put("history_title", new TableInfo.Column("history_title", "TEXT", false, 0));
                _columnsHistoryInfo.put("history_icon", new TableInfo.Column("history_icon", "TEXT", false, 0));
                _columnsHistoryInfo.put("history_time", new TableInfo.Column("history_time", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysHistoryInfo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesHistoryInfo = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoHistoryInfo = new TableInfo("HistoryInfo", _columnsHistoryInfo, _foreignKeysHistoryInfo, _indicesHistoryInfo);
                final TableInfo _existingHistoryInfo = TableInfo.read(_db, "HistoryInfo");
                if (! _infoHistoryInfo.equals(_existingHistoryInfo)) {
                    throw new IllegalStateException("Migration didn't properly handle HistoryInfo(com.dalmetor.downloader.beans.HistoryInfo).\n"
                            + " Expected:\n" + _infoHistoryInfo + "\n"
                            + " Found:\n" + _existingHistoryInfo);
                }
                // Any earlier mismatch throws before this table is read, so one run reports only
                // the first bad table in the order VideoInfo, TabInfo, HistoryInfo, BookMarkInfo.
                final HashMap<String, TableInfo.Column> _columnsBookMarkInfo = new HashMap<String, TableInfo.Column>(5);
                _columnsBookMarkInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsBookMarkInfo.put("book_title", new TableInfo.Column("book_title", "TEXT", false, 0));
                _columnsBookMarkInfo.put("book_url", new TableInfo.Column("book_url", "TEXT", false, 0));
                _columnsBookMarkInfo.put("book_icon", new TableInfo.Column("book_icon", "TEXT", false, 0));
                _columnsBookMarkInfo.put("book_host", new TableInfo.Column("book_host", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysBookMarkInfo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesBookMarkInfo = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoBookMarkInfo = new TableInfo("BookMarkInfo", _columnsBookMarkInfo, _foreignKeysBookMarkInfo, _indicesBookMarkInfo);
                final TableInfo _existingBookMarkInfo = TableInfo.read(_db, "BookMarkInfo");
                if (! _infoBookMarkInfo.equals(_existingBookMarkInfo)) {
                    throw new IllegalStateException("Migration didn't properly handle BookMarkInfo(com.dalmetor.downloader.beans.BookMarkInfo).\n"
                            + " Expected:\n" + _infoBookMarkInfo + "\n"
                            + " Found:\n" + _existingBookMarkInfo);
                }
            }
        }, "31097483914621382e33d64573093795", "38b11bc7388bfbb8332247b5fb004dff");
        // The RoomOpenHelper is passed as the callback, so the helper built from this
        // configuration routes create, upgrade and open events into the delegate above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(aconfig.context)
                .name(aconfig.name).callback(_openHelper).build();
        // No file is opened here; the factory only builds the helper, and the delegate runs when a
        // readable or writable database is first requested from it.
        final SupportSQLiteOpenHelper _helper = aconfig.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    /**
     * Observers registered with this tracker are notified by these table names.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Keep this list equal to the tables created in createAllTables.
        return new InvalidationTracker(this, "VideoInfo", "TabInfo", "HistoryInfo", "BookMarkInfo");
    }

    @Override
    public void clearAllTables() {
        // This check runs before any table is touched, and it fails on the main thread because
        // AppDatabase's builder does not allow main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All four deletes share this transaction: either every table is emptied or, if one
            // DELETE throws, none is. DELETE leaves the AUTOINCREMENT counters alone, so new
            // HistoryInfo and BookMarkInfo ids continue from where they stopped.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `VideoInfo`");
            _db.execSQL("DELETE FROM `TabInfo`");
            _db.execSQL("DELETE FROM `HistoryInfo`");
            _db.execSQL("DELETE FROM `BookMarkInfo`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public DownloadTaskDao videoDao() {
        // The unsynchronized read returns the cached DAO without locking. The second null check
        // inside synchronized(this) stops two threads that both saw null from each building one.
        // The tab, history and bookmark accessors below follow the same pattern.
        if (videoDao != null) {
            return videoDao;
        } else {
            synchronized(this) {
                if(videoDao == null) {
                    // The DownloadTaskDao handed out is a VideoInfoDaoImpl bound to this database.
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
