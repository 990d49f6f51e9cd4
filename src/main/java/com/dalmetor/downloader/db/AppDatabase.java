/*
 * Keeps one process-wide Room database, stored in downloader.db, and hands out its four DAOs
 * through abstract accessors. getInstance builds the database on its first call and registers a
 * migration from schema version 1 to 2 that adds a stop_by_network column.
 */
package com.dalmetor.downloader.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;

import com.dalmetor.downloader.MyApplication;

public abstract class AppDatabase extends RoomDatabase {

    private static volatile AppDatabase instance;
    private static AppDatabase buildDatabase() {
        return Room.databaseBuilder(MyApplication.getContext(), AppDatabase.class, "downloader.db")
                .addMigrations(MIGRATION_1_2)
                .build();
    }

    /**
     * synchronized makes the null check and the build one step, so concurrent first calls still
     * produce a single instance. MyApplication.getContext() must already return a context by then.
     */
    public static synchronized AppDatabase getInstance(){
        if(instance == null){
            instance = buildDatabase();
        }
        return instance;
    }

    public abstract DownloadTaskDao videoDao();

    public abstract TabInfoDao tabDao();

    public abstract HistoryDao historyDao();

    public abstract BookMarkDao bookMarkDao();

    private static final Migration MIGRATION_1_2= new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            // DEFAULT 0 gives existing rows a value in the new column, which SQLite requires when
            // adding a NOT NULL column to a table that may already have rows.
            db.execSQL("ALTER TABLE videoinfo  ADD COLUMN stop_by_network INTEGER NOT NULL DEFAULT 0");
        }
    };
}
