/*
 * Stores VideoInfo records in a Room-managed SQLite table and reads them back. The constructor
 * builds one reusable statement object per write operation, and each binds entity fields to
 * positional parameters in the same column order: id, page_url, video_url, name, duration,
 * file_path, size, progress, status, stop_by_network. Each write method wraps its adapter call in
 * a begin / mark-successful / end transaction, so an exception rolls back the whole call,
 * including every row of a batch. Each read acquires a pooled RoomSQLiteQuery, opens a cursor and
 * copies rows into new VideoInfo objects by column name. It then closes the cursor and releases
 * the query in a finally block.
 */
package com.dalmetor.downloader.db;

import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.database.Cursor;

import com.dalmetor.downloader.beans.VideoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The database and all statement objects are assigned once in the constructor and shared by every
 * method. Room's adapters reuse a compiled statement between calls.
 */
public class VideoInfoDaoImpl implements DownloadTaskDao {
    private final RoomDatabase database;
    /**
     * Builds an INSERT OR ABORT statement; no method in this class calls it.
     */
    private final android.arch.persistence.room.EntityInsertionAdapter insertionAdapter;
    /**
     * Used by insertAll. With OR REPLACE, a row that breaks a uniqueness constraint is deleted and
     * the new row is inserted in its place, rather than the insert failing.
     */
    private final android.arch.persistence.room.EntityInsertionAdapter insertOrReplaceAdapter;
    /**
     * Used by delete and deleteBatch. It keys only on id, so an entity needs nothing but a
     * matching id to remove its row.
     */
    private final EntityDeletionOrUpdateAdapter deletionAdapter;
    /**
     * Used by update and updateBatch. It rewrites every column of the row whose id equals the
     * entity's id.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapter;
    /**
     * Statement with no parameters behind clearAll. It is taken with acquire and must be handed
     * back with release after each use.
     */
    private final android.arch.persistence.room.SharedSQLiteStatement deleteAllStatement;

    public VideoInfoDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new android.arch.persistence.room.EntityInsertionAdapter<VideoInfo>(database) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint conflict fail this statement with an exception
                // instead of replacing the existing row.
                return "INSERT OR ABORT INTO `VideoInfo`(`id`,`page_url`,`video_url`,`name`,`duration`,`file_path`,`size`,`progress`,`status`,`stop_by_network`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement statement, VideoInfo entity) {
                // Parameter indexes are 1-based and must follow the column list in createQuery.
                // Reordering either one without the other writes values into the wrong columns.
                statement.bindLong(1, entity.getId());
                // Each String field is tested for null and bound with bindNull, because bindString
                // does not accept a null value. Numeric fields are bound directly with bindLong.
                if (entity.getPageUrl() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getPageUrl());
                }

                if (entity.getVideoUrl() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getVideoUrl());
                }

                if (entity.getName() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getName());
                }

                statement.bindLong(5, entity.getDuration());
                if (entity.getFilePath() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getFilePath());
                }

                // Size, progress, status and stop_by_network are all widened to long. SQLite
                // stores them as INTEGER, whatever Java type the getters return.
                statement.bindLong(7, entity.getSize());
                statement.bindLong(8, entity.getProgress());
                statement.bindLong(9, entity.getStatus());
                statement.bindLong(10, entity.getStopByNetwork());
            }
        };
        this.insertOrReplaceAdapter = new android.arch.persistence.room.EntityInsertionAdapter<VideoInfo>(database) {
            @Override
            public String createQuery() {
                // Same column list and binding as the plain insert adapter. Only the conflict
                // clause differs.
                return "INSERT OR REPLACE INTO `VideoInfo`(`id`,`page_url`,`video_url`,`name`,`duration`,`file_path`,`size`,`progress`,`status`,`stop_by_network`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement statement, VideoInfo entity) {
                statement.bindLong(1, entity.getId());
                if (entity.getPageUrl() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getPageUrl());
                }

                if (entity.getVideoUrl() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getVideoUrl());
                }

                if (entity.getName() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getName());
                }

                statement.bindLong(5, entity.getDuration());
                if (entity.getFilePath() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getFilePath());
                }

                statement.bindLong(7, entity.getSize());
                statement.bindLong(8, entity.getProgress());
                statement.bindLong(9, entity.getStatus());
                statement.bindLong(10, entity.getStopByNetwork());
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<VideoInfo>(database) {
            @Override
            public String createQuery() {
                // Only parameter 1 exists, so bind sets the id alone and ignores every other
                // field.
                return "DELETE FROM `VideoInfo` WHERE `id` = ?";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement statement, VideoInfo entity) {
                statement.bindLong(1, entity.getId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<VideoInfo>(database) {
            @Override
            public String createQuery() {
                // Eleven parameters: ten for SET and an eleventh for the WHERE clause. The row is
                // found by the entity's current id, and `id` is set to that same value.
                return "UPDATE OR ABORT `VideoInfo` SET `id` = ?,`page_url` = ?,`video_url` = ?,`name` = ?,`duration` = ?,`file_path` = ?,`size` = ?,`progress` = ?,`status` = ?,`stop_by_network` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement statement, VideoInfo entity) {
                statement.bindLong(1, entity.getId());
                if (entity.getPageUrl() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getPageUrl());
                }

                if (entity.getVideoUrl() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getVideoUrl());
                }

                if (entity.getName() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getName());
                }

                statement.bindLong(5, entity.getDuration());
                if (entity.getFilePath() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getFilePath());
                }

                statement.bindLong(7, entity.getSize());
                statement.bindLong(8, entity.getProgress());
                statement.bindLong(9, entity.getStatus());
                statement.bindLong(10, entity.getStopByNetwork());
                // Binds the id a second time, for the WHERE placeholder. Without it the eleventh
                // parameter stays unbound and the update matches no row.
                statement.bindLong(11, entity.getId());
            }
        };
        this.deleteAllStatement = new android.arch.persistence.room.SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // SQLite compares table names without regard to case, so this targets the same
                // `VideoInfo` table the other statements use.
                return "delete from videoinfo";
            }
        };
    }


    @Override
    public List<Long> insertAll(List<VideoInfo> list) {
        // If anything throws before setTransactionSuccessful, endTransaction in the finally block
        // rolls back every insert made so far. A batch is either stored whole or not at all.
        this.database.beginTransaction();

        List ids;
        try {
            // Returns one row id per entity, in list order; an empty list gives an empty id list.
            // Because of REPLACE, an entity whose id already exists takes that row's place rather
            // than adding a second one.
            ids = this.insertOrReplaceAdapter.insertAndReturnIdsList(list);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

        return ids;
    }

    @Override
    public int updateBatch(List<VideoInfo> list) {
        this.database.beginTransaction();

        int result;
        try {
            // handleMultiple adds up the rows changed by each entity. For example, three entities
            // of which one has no matching id return 2; that case is not an error.
            result = this.updateAdapter.handleMultiple(list);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

        return result;
    }

    @Override
    public int delete(VideoInfo videoInfo) {
        this.database.beginTransaction();

        int result;
        try {
            // Returns the number of rows removed: 1 when a row had this id, 0 when none did.
            result = this.deletionAdapter.handle(videoInfo);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

        return result;
    }


    @Override
    public int update(VideoInfo videoInfo) {
        this.database.beginTransaction();

        int result;
        try {
            // Returns 0 when no row has the entity's id. A conflict raised by OR ABORT propagates
            // as an exception, and the transaction is rolled back.
            result = this.updateAdapter.handle(videoInfo);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

        return result;
    }

    @Override
    public int deleteBatch(List<VideoInfo> list) {
        this.database.beginTransaction();

        int result;
        try {
            // The count is the total of removed rows across the list. An id that matches nothing
            // adds 0, and the other deletes still go ahead.
            result = this.deletionAdapter.handleMultiple(list);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        return result;
    }

    @Override
    public void clearAll() {
        // The statement is acquired before the transaction and released after endTransaction in
        // the finally block, so it goes back to the shared holder even if the delete throws.
        android.arch.persistence.db.SupportSQLiteStatement stmt = this.deleteAllStatement.acquire();
        this.database.beginTransaction();

        try {
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllStatement.release(stmt);
        }
    }

    @Override
    public List<VideoInfo> getByStatus(int status) {
        // The second argument of acquire is the number of bind parameters, here one. The query
        // object comes from a pool, and release in the finally block returns it.
        android.arch.persistence.room.RoomSQLiteQuery query = android.arch.persistence.room.RoomSQLiteQuery.acquire("select * from videoinfo where status=?", 1);
        query.bindLong(1, status);
        // The cursor is read eagerly. The whole result list is built and the cursor closed before
        // the method returns, so callers never hold an open cursor.
        Cursor cursor = this.database.query(query);

        List videos;
        try {
            // Column indexes are looked up by name once, before the loop. getColumnIndexOrThrow
            // throws if a column is missing from the result set.
            int idIndex = cursor.getColumnIndexOrThrow("id");
            int pageUrlIndex = cursor.getColumnIndexOrThrow("page_url");
            int videoUrlIndex = cursor.getColumnIndexOrThrow("video_url");
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            int durationIndex = cursor.getColumnIndexOrThrow("duration");
            int filePathIndex = cursor.getColumnIndexOrThrow("file_path");
            int sizeIndex = cursor.getColumnIndexOrThrow("size");
            int progressIndex = cursor.getColumnIndexOrThrow("progress");
            int statusIndex = cursor.getColumnIndexOrThrow("status");
            int stopByNetworkIndex = cursor.getColumnIndexOrThrow("stop_by_network");
            // getCount is used as the list's starting capacity, so a full copy of the rows does
            // not have to grow the list. No rows give an empty list, not null.
            ArrayList list = new ArrayList(cursor.getCount());

            while (cursor.moveToNext()) {
                VideoInfo item = new VideoInfo();
                // id is read with getInt although it was written with bindLong. Any value outside
                // int range is truncated.
                item.setId(cursor.getInt(idIndex));
                item.setPageUrl(cursor.getString(pageUrlIndex));
                item.setVideoUrl(cursor.getString(videoUrlIndex));
                item.setName(cursor.getString(nameIndex));
                item.setDuration(cursor.getLong(durationIndex));
                item.setFilePath(cursor.getString(filePathIndex));
                item.setSize(cursor.getLong(sizeIndex));
                item.setProgress(cursor.getLong(progressIndex));
                // Status and stop_by_network are read as short and then narrowed to byte, so only
                // values from -128 to 127 come back unchanged. For example, a stored 200 reads
                // back as -56.
                item.setStatus((byte) cursor.getShort(statusIndex));
                item.setStopByNetwork((byte) cursor.getShort(stopByNetworkIndex));
                list.add(item);
            }

            videos = list;
        } finally {
            cursor.close();
            query.release();
        }

        return videos;
    }

    @Override
    public List<VideoInfo> getStoppedByNetwork() {
        // Zero bind parameters: the value 1 is written into the SQL text itself, so only rows
        // whose stop_by_network equals 1 are returned.
        android.arch.persistence.room.RoomSQLiteQuery query = android.arch.persistence.room.RoomSQLiteQuery.acquire("select * from videoinfo where stop_by_network=1", 0);
        Cursor cursor = this.database.query(query);

        List videos;
        try {
            int idIndex = cursor.getColumnIndexOrThrow("id");
            int pageUrlIndex = cursor.getColumnIndexOrThrow("page_url");
            int videoUrlIndex = cursor.getColumnIndexOrThrow("video_url");
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            int durationIndex = cursor.getColumnIndexOrThrow("duration");
            int filePathIndex = cursor.getColumnIndexOrThrow("file_path");
            int sizeIndex = cursor.getColumnIndexOrThrow("size");
            int progressIndex = cursor.getColumnIndexOrThrow("progress");
            int statusIndex = cursor.getColumnIndexOrThrow("status");
            int stopByNetworkIndex = cursor.getColumnIndexOrThrow("stop_by_network");
            ArrayList list = new ArrayList(cursor.getCount());

            while (cursor.moveToNext()) {
                VideoInfo item = new VideoInfo();
                item.setId(cursor.getInt(idIndex));
                item.setPageUrl(cursor.getString(pageUrlIndex));
                item.setVideoUrl(cursor.getString(videoUrlIndex));
                item.setName(cursor.getString(nameIndex));
                item.setDuration(cursor.getLong(durationIndex));
                item.setFilePath(cursor.getString(filePathIndex));
                item.setSize(cursor.getLong(sizeIndex));
                item.setProgress(cursor.getLong(progressIndex));
                item.setStatus((byte) cursor.getShort(statusIndex));
                item.setStopByNetwork((byte) cursor.getShort(stopByNetworkIndex));
                list.add(item);
            }

            videos = list;
        } finally {
            cursor.close();
            query.release();
        }

        return videos;
    }


    @Override
    public List<VideoInfo> getUncompleted() {
        // Every row whose status is anything other than -3 is returned. This is the same -3 that
        // findCompletedByVideoUrl requires and sumCompletedSizes sums over.
        android.arch.persistence.room.RoomSQLiteQuery query = android.arch.persistence.room.RoomSQLiteQuery.acquire("select * from videoinfo where status != -3", 0);
        // The row-copying steps below are the same as in getByStatus; only the WHERE clause
        // differs.
        Cursor cursor = this.database.query(query);

        List videos;
        try {
            int idIndex = cursor.getColumnIndexOrThrow("id");
            int pageUrlIndex = cursor.getColumnIndexOrThrow("page_url");
            int videoUrlIndex = cursor.getColumnIndexOrThrow("video_url");
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            int durationIndex = cursor.getColumnIndexOrThrow("duration");
            int filePathIndex = cursor.getColumnIndexOrThrow("file_path");
            int sizeIndex = cursor.getColumnIndexOrThrow("size");
            int progressIndex = cursor.getColumnIndexOrThrow("progress");
            int statusIndex = cursor.getColumnIndexOrThrow("status");
            int stopByNetworkIndex = cursor.getColumnIndexOrThrow("stop_by_network");
            ArrayList list = new ArrayList(cursor.getCount());

            while (cursor.moveToNext()) {
                VideoInfo item = new VideoInfo();
                item.setId(cursor.getInt(idIndex));
                item.setPageUrl(cursor.getString(pageUrlIndex));
                item.setVideoUrl(cursor.getString(videoUrlIndex));
                item.setName(cursor.getString(nameIndex));
                item.setDuration(cursor.getLong(durationIndex));
                item.setFilePath(cursor.getString(filePathIndex));
                item.setSize(cursor.getLong(sizeIndex));
                item.setProgress(cursor.getLong(progressIndex));
                item.setStatus((byte) cursor.getShort(statusIndex));
                item.setStopByNetwork((byte) cursor.getShort(stopByNetworkIndex));
                list.add(item);
            }

            videos = list;
        } finally {
            cursor.close();
            query.release();
        }

        return videos;
    }

    @Override
    public int countByStatus(int status) {
        // COUNT always yields exactly one row, so with no match the result is 0 from SQL itself.
        android.arch.persistence.room.RoomSQLiteQuery query = android.arch.persistence.room.RoomSQLiteQuery.acquire("select count(id) from videoinfo where status=?", 1);
        query.bindLong(1, status);
        Cursor cursor = this.database.query(query);

        int result;
        try {
            int count = 0;
            // The 0 default covers only the case of a cursor with no row at all.
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }

            result = count;
        } finally {
            cursor.close();
            query.release();
        }

        return result;
    }

    @Override
    public long sumCompletedSizes() {
        // With no row at status -3, SUM yields NULL rather than 0. The value returned then depends
        // on how the cursor's getLong treats a NULL column.
        android.arch.persistence.room.RoomSQLiteQuery query = android.arch.persistence.room.RoomSQLiteQuery.acquire("select sum(size) from videoinfo where status=-3", 0);
        Cursor cursor = this.database.query(query);

        long result;
        try {
            long total = 0L;
            // Rows at any other status are left out of the total, whatever their size.
            if (cursor.moveToFirst()) {
                total = cursor.getLong(0);
            }

            result = total;
        } finally {
            cursor.close();
            query.release();
        }

        return result;
    }
    /**
     * Matches the video_url column, and only rows at status -3 are considered.
     */
    @Override
    public VideoInfo findCompletedByVideoUrl(String videoUrl) {
        // The query has no ORDER BY or LIMIT. If several completed rows share the URL, the row
        // that comes first in the result is used and the rest are ignored.
        android.arch.persistence.room.RoomSQLiteQuery query = android.arch.persistence.room.RoomSQLiteQuery.acquire("select * from videoinfo where video_url =? and status = -3", 1);
        // Comparing with "= NULL" is never true in SQL, so a null videoUrl matches no row and the
        // method returns null.
        if (videoUrl == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, videoUrl);
        }

        Cursor cursor = this.database.query(query);

        VideoInfo result;
        try {
            int idIndex = cursor.getColumnIndexOrThrow("id");
            int pageUrlIndex = cursor.getColumnIndexOrThrow("page_url");
            int videoUrlIndex = cursor.getColumnIndexOrThrow("video_url");
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            int durationIndex = cursor.getColumnIndexOrThrow("duration");
            int filePathIndex = cursor.getColumnIndexOrThrow("file_path");
            int sizeIndex = cursor.getColumnIndexOrThrow("size");
            int progressIndex = cursor.getColumnIndexOrThrow("progress");
            int statusIndex = cursor.getColumnIndexOrThrow("status");
            int stopByNetworkIndex = cursor.getColumnIndexOrThrow("stop_by_network");
            // Stays null when no row matches, and that null is what the method returns.
            VideoInfo item = null;
            if (cursor.moveToFirst()) {
                item = new VideoInfo();
                item.setId(cursor.getInt(idIndex));
                item.setPageUrl(cursor.getString(pageUrlIndex));
                item.setVideoUrl(cursor.getString(videoUrlIndex));
                item.setName(cursor.getString(nameIndex));
                item.setDuration(cursor.getLong(durationIndex));
                item.setFilePath(cursor.getString(filePathIndex));
                item.setSize(cursor.getLong(sizeIndex));
                item.setProgress(cursor.getLong(progressIndex));
                item.setStatus((byte) cursor.getShort(statusIndex));
                item.setStopByNetwork((byte) cursor.getShort(stopByNetworkIndex));
            }

            result = item;
        } finally {
            cursor.close();
            query.release();
        }

        return result;
    }

}
