/*
 * Maps FileDownloader large-file callbacks onto a TaskRegistry of notification objects. pending,
 * started and retry create a notification through createNotification, store it, then push the
 * task's status. progress pushes the byte counts. completed, paused and error push the final
 * status, drop the entry and cancel its notification. Subclasses supply createNotification, and
 * they may override shouldSkip to ignore a task or shouldDeferFinish to keep a finished
 * notification from being cancelled.
 */
package com.dalmetor.downloader.util;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;

public abstract class TaskListenerAdapter extends FileDownloadLargeFileListener {
    private final TaskRegistry store;

    public TaskListenerAdapter(TaskRegistry store) {
        // A null registry is rejected at construction, so later calls never check it.
        if (store == null) {
            throw new IllegalArgumentException("helper must not be null!");
        }
        this.store = store;
    }

    public void storeNewTask(BaseDownloadTask taskModel) {
        // A null from createNotification stores nothing. Otherwise putTask replaces any entry with
        // the same id, so a retry starts with a fresh notification.
        if (shouldSkip(taskModel)) return;
        final DownloadNotification newTask = createNotification(taskModel);
        if (newTask != null) {
            store.putTask(newTask);
        }
    }

    public void finishTask(BaseDownloadTask taskModel) {
        if (shouldSkip(taskModel)) return;
        // The status is pushed before removal, so the notification draws its final status once
        // before it is cancelled.
        store.updateTaskStatus(taskModel.getId(), taskModel.getStatus());
        final DownloadNotification finishedTask = store.removeTask(taskModel.getId());
        // Deferral is checked after removal, so a deferred notification is already out of the
        // registry and is simply not cancelled here.
        if (shouldDeferFinish(taskModel, finishedTask)) return;

        if (finishedTask == null) {
            return;
        }
        finishedTask.cancel();
    }

    public void updateStoredTask(BaseDownloadTask taskModel) {
        if (shouldSkip(taskModel)) return;
        store.updateTaskStatus(taskModel.getId(), taskModel.getStatus());
    }

    public void updateProgress(BaseDownloadTask taskModel, long sofar, long total) {
        if (shouldSkip(taskModel)) return;
        // Passes the values from getLargeFileSoFarBytes() and getLargeFileTotalBytes(), not the
        // sofar and total parameters.
        store.updateTaskProgress(taskModel.getId(), taskModel.getLargeFileSoFarBytes(), taskModel.getLargeFileTotalBytes());
    }

    @Override
    protected void pending(BaseDownloadTask taskModel, long soFarBytes, long totalBytes) {
        // pending and started both store the task, so whichever comes second replaces the first
        // one's notification.
        storeNewTask(taskModel);
        updateStoredTask(taskModel);
    }

    @Override
    protected void started(BaseDownloadTask taskModel) {
        super.started(taskModel);
        storeNewTask(taskModel);
        updateStoredTask(taskModel);
    }

    @Override
    protected void progress(BaseDownloadTask taskModel, long soFarBytes, long totalBytes) {
        updateProgress(taskModel, soFarBytes, totalBytes);
    }

    @Override
    protected void retry(BaseDownloadTask taskModel, Throwable e, int retryingTimes, long soFarBytes) {
        super.retry(taskModel, e, retryingTimes, soFarBytes);
        storeNewTask(taskModel);
        updateStoredTask(taskModel);
    }

    @Override
    protected void blockComplete(BaseDownloadTask taskModel) throws Throwable {

    }

    @Override
    protected void warn(BaseDownloadTask taskModel) {

    }

    @Override
    protected void completed(BaseDownloadTask taskModel) {
        finishTask(taskModel);
    }

    @Override
    protected void paused(BaseDownloadTask taskModel, long soFarBytes, long totalBytes) {
        finishTask(taskModel);
    }

    @Override
    protected void error(BaseDownloadTask taskModel, Throwable e) {
        finishTask(taskModel);
    }

    protected abstract DownloadNotification createNotification(BaseDownloadTask taskModel);

    protected boolean shouldSkip(BaseDownloadTask task) {
        return false;
    }

    protected boolean shouldDeferFinish(BaseDownloadTask task, DownloadNotification notification) {
        return false;
    }

}
