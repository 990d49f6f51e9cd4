/*
 * Concrete AdDatabase for Room. It supplies the open helper that creates, checks and opens the
 * single DisplayRecord table, the invalidation tracker for that table, and the DAO. RoomOpenHelper
 * calls the delegate below at schema version 1 when the database file is created, opened or
 * migrated. The DAO is created once per database and shared.
 */
package com.dalmetor.network.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class AdDatabase_Impl extends AdDatabase {
  /**
   * volatile lets displayRecordDao read the field without locking once another thread has set it.
   */
  private volatile DisplayRecordDao _displayRecordDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id autoincrements and showTime is INTEGER NOT NULL, matching what validateMigration
        // expects and what the DAO's nullif(?, 0) insert relies on.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DisplayRecord` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `position` TEXT, `action` TEXT, `showTime` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity in room_master_table so later opens can check it against the
        // hash passed to RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"a146418ef91a80e5b4b5c258607795d6\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `DisplayRecord`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Forwards creation to every callback registered on the database builder, in registration
        // order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker is initialised, and both happen before
        // any registered onOpen callback runs.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected table shape column by column (name, type, not-null flag, primary key
        // position) and throws if the table on disk differs. A migration that leaves a different
        // schema therefore fails when the database opens, not at a later query.
        final HashMap<String, TableInfo.Column> _columnsDisplayRecord = new HashMap<String, TableInfo.Column>(4);
        _columnsDisplayRecord.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsDisplayRecord.put("position", new TableInfo.Column("position", "TEXT", false, 0));
        _columnsDisplayRecord.put("action", new TableInfo.Column("action", "TEXT", false, 0));
        _columnsDisplayRecord.put("showTime", new TableInfo.Column("showTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDisplayRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDisplayRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDisplayRecord = new TableInfo("DisplayRecord", _columnsDisplayRecord, _foreignKeysDisplayRecord, _indicesDisplayRecord);
        final TableInfo _existingDisplayRecord = TableInfo.read(_db, "DisplayRecord");
        if (! _infoDisplayRecord.equals(_existingDisplayRecord)) {
          throw new IllegalStateException("Migration didn't properly handle DisplayRecord(com.dalmetor.network.bean.DisplayRecord).\n"
                  + " Expected:\n" + _infoDisplayRecord + "\n"
                  + " Found:\n" + _existingDisplayRecord);
        }
      }
    }, "a146418ef91a80e5b4b5c258607795d6", "d5a5ff3131f7d36c7930374651104703");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only DisplayRecord is tracked for change notifications.
    return new InvalidationTracker(this, "DisplayRecord");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread. The delete runs in a transaction that endTransaction
    // rolls back unless setTransactionSuccessful was reached.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `DisplayRecord`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public DisplayRecordDao displayRecordDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // check inside the lock stops two threads from each creating one.
    if (_displayRecordDao != null) {
      return _displayRecordDao;
    } else {
      synchronized(this) {
        if(_displayRecordDao == null) {
          _displayRecordDao = new DisplayRecordDaoImpl(this);
        }
        return _displayRecordDao;
      }
    }
  }
}
