/*
 * Maps task ids to notification objects in a SparseArray and routes status and progress updates to
 * them. Updates for ids with no entry are ignored.
 */
package com.dalmetor.downloader.util;

import android.util.SparseArray;

import com.liulishuo.filedownloader.model.FileDownloadStatus;

public class TaskRegistry<T extends DownloadNotification> {
    private final SparseArray<T> tasks = new SparseArray<>();

    public T getTask(int id) {
        return tasks.get(id);
    }

    public T removeTask(int id) {
        T task = getTask(id);
        if (task != null) {
            tasks.remove(id);
            return task;
        }
        return null;
    }

    public void putTask(T task) {
        // A later put with the same id replaces the earlier notification.
        tasks.remove(task.getId());
        tasks.put(task.getId(), task);
    }

    public void updateTaskProgress(int taskId, long soFarBytes, long totalBytes) {
        final T task = getTask(taskId);
        if (task == null) return;
        // Progress forces the status to progress and redraws immediately. Status updates redraw
        // without the immediate flag.
        task.setStatus(FileDownloadStatus.progress);
        task.updateProgress(soFarBytes, totalBytes);

    }

    public void updateTaskStatus(int taskId, int status) {
        final T task = getTask(taskId);
        if (task == null) return;
        task.setStatus(status);
        task.updateNotification(false);
    }
}
