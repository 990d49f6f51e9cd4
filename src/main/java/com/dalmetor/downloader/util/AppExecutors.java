package com.dalmetor.downloader.util;

import android.support.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The app's background executor for database and disk work. Tasks run one at a time, in the
 * order they were handed in, on a single thread, so writes never race each other.
 */
public class AppExecutors implements Executor {

    private static volatile AppExecutors instance;

    private final ExecutorService diskIO;

    private AppExecutors() {
        diskIO = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable runnable) {
                Thread thread = new Thread(runnable, "app-disk-io");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public static AppExecutors getInstance() {
        if (instance == null) {
            synchronized (AppExecutors.class) {
                if (instance == null) {
                    instance = new AppExecutors();
                }
            }
        }
        return instance;
    }

    @Override
    public void execute(@NonNull Runnable command) {
        diskIO.execute(command);
    }
}
