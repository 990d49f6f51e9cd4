/*
 * Room database holding the display records, reached through one shared instance that is built
 * lazily. getInstance is synchronized, so concurrent first calls build it only once. AdManager's
 * application context must be available by the time of that first call.
 */
package com.dalmetor.network.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;

import com.dalmetor.network.AdManager;

public abstract class AdDatabase extends RoomDatabase {


    private static volatile AdDatabase instance;

    public synchronized static AdDatabase getInstance() {
        if (instance == null) {
            instance = buildDatabase();
        }
        return instance;
    }

    private static AdDatabase buildDatabase() {
        return Room.databaseBuilder(AdManager.getAppContext(),
                AdDatabase.class, "dlad.db")
                .build();
    }
    public abstract DisplayRecordDao displayRecordDao();

    /**
     * Describes the step from schema version 1 to 2 by creating a ReminRecord table.
     */
    static final Migration migration1To2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE ReminRecord (id INTEGER PRIMARY KEY AUTOINCREMENT, `position` TEXT, `action` TEXT,`showTime` BIGINT)");
        }
    };

}
