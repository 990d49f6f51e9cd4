/*
 * Implements DisplayRecordDao with SQL against the DisplayRecord table of a Room database. Inserts
 * go through a prepared insertion adapter inside a transaction. Each of the three reads acquires a
 * pooled query and binds position and action, with NULL for a null argument. It then takes the
 * first column of the first row, returns 0 when there is no row, and closes the cursor and
 * releases the statement in a finally block. The delete, update and delete-old statements are
 * prepared in the constructor.
 */
package com.dalmetor.network.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.dalmetor.network.bean.DisplayRecord;

@SuppressWarnings("unchecked")
public class DisplayRecordDaoImpl implements DisplayRecordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfDisplayRecord;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfDisplayRecord;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfDisplayRecord;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOld;

  public DisplayRecordDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDisplayRecord = new EntityInsertionAdapter<DisplayRecord>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns the next autoincrement id. A
        // non-zero id is inserted as given, and OR ABORT fails the insert if that id already
        // exists.
        return "INSERT OR ABORT INTO `DisplayRecord`(`id`,`position`,`action`,`showTime`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DisplayRecord value) {
        stmt.bindLong(1, value.getId());
        // Absent strings are bound with bindNull because Android's bindString does not accept
        // null.
        if (value.getPosition() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPosition());
        }
        if (value.getAction() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAction());
        }
        stmt.bindLong(4, value.getShowTime());
      }
    };
    this.__deletionAdapterOfDisplayRecord = new EntityDeletionOrUpdateAdapter<DisplayRecord>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `DisplayRecord` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DisplayRecord value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfDisplayRecord = new EntityDeletionOrUpdateAdapter<DisplayRecord>(__db) {
      @Override
      public String createQuery() {
        // id is bound twice, first as the new value and then in WHERE, so the row is matched by
        // its own current id.
        return "UPDATE OR ABORT `DisplayRecord` SET `id` = ?,`position` = ?,`action` = ?,`showTime` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DisplayRecord value) {
        stmt.bindLong(1, value.getId());
        if (value.getPosition() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPosition());
        }
        if (value.getAction() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAction());
        }
        stmt.bindLong(4, value.getShowTime());
        stmt.bindLong(5, value.getId());
      }
    };
    this.__preparedStmtOfDeleteOld = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every record whose showTime is below the bound value.
        final String _query = "DELETE FROM displayrecord where showTime<?";
        return _query;
      }
    };
  }

  @Override
  public void insert(DisplayRecord record) {
    // The insert commits only if setTransactionSuccessful is reached; an exception skips it, and
    // endTransaction in finally rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDisplayRecord.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long getLastShowTime(String position, String action) {
    // Picks the newest row by id, not by showTime, and returns 0 when the pair has no rows. A null
    // argument binds NULL, and because = never matches NULL in SQL, that also returns 0.
    final String _sql = "SELECT showTime FROM displayrecord where position=? AND `action`=? order by id desc limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (position == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, position);
    }
    _argIndex = 2;
    if (action == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, action);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement goes back to a shared pool and must not be used after release.
      _statement.release();
    }
  }

  @Override
  public long getLastShowTimeExcludingAction(String action) {
    // != never matches a row whose action is NULL, so such rows are skipped, and a null argument
    // returns 0.
    final String _sql = "SELECT showTime FROM displayrecord where `action`!=?  order by id desc limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (action == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, action);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countTodayShows(String position, String action) {
    // showTime is read as seconds since the epoch, and its local date is compared with today's
    // local date. Null arguments match nothing and give 0.
    final String _sql = "SELECT COUNT(id) FROM displayrecord where date(showTime,'unixepoch','localtime')=date('now','localtime') and position=? and `action`=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (position == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, position);
    }
    _argIndex = 2;
    if (action == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, action);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        // COUNT yields one row even when nothing matches, so in that case the value read here is
        // 0.
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
