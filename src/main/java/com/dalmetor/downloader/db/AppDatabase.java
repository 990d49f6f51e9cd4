package com.dalmetor.downloader.db;

import android.arch.persistence.room.RoomDatabase;

import com.dalmetor.downloader.MyApplication;

/**
 * Single shared database, stored in the file downloader.db.
 */
public abstract class AppDatabase extends RoomDatabase {

    private static volatile AppDatabase instance;
    private static AppDatabase buildDatabase() {
        return (AppDatabase) android.arch.persistence.room.e.a(MyApplication.getContext(), AppDatabase.class, "downloader.db")
                .a(MIGRATION_1_2)
                .a();
    }

    /**
     * Synchronized, so concurrent first calls build the database once; every later call returns
     * the same instance.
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

    private static final android.arch.persistence.room.a.a_2 MIGRATION_1_2= new android.arch.persistence.room.a.a_2(1, 2) {
        @Override
        public void a(android.arch.persistence.a.b db) {
            // SQLite accepts ADD COLUMN NOT NULL only with a non-null default, so existing rows
            // get 0. The lower-case name still matches VideoInfo because SQLite table names are
            // case-insensitive.
            db.c("ALTER TABLE videoinfo  ADD COLUMN stop_by_network INTEGER NOT NULL DEFAULT 0");
        }
    };
}
