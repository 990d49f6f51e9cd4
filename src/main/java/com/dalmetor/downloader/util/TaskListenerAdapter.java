package com.dalmetor.downloader.util;

import com.liulishuo.filedownloader.a_2;
import com.liulishuo.filedownloader.g;

/**
 * Turns download callbacks into registry actions: pending, started and retry create or refresh a
 * notification, progress updates it, and completed, paused or error finish it.
 */
public abstract class TaskListenerAdapter extends g {
    private final TaskRegistry store;

    public TaskListenerAdapter(TaskRegistry store) {
        // The registry is mandatory; null is rejected at construction.
        if (store == null) {
            throw new IllegalArgumentException("helper must not be null!");
        }
        this.store = store;
    }

    public void storeNewTask(a_2 taskModel) {
        if (shouldSkip(taskModel)) return;
        final DownloadNotification newTask = createNotification(taskModel);
        if (newTask != null) {
            store.putTask(newTask);
        }
    }

    public void finishTask(a_2 taskModel) {
        if (shouldSkip(taskModel)) return;
        // The final status is pushed to the notification before it is removed, so it is rendered
        // once. The entry leaves the registry even when shouldDeferFinish keeps the notification
        // visible.
        store.updateTaskStatus(taskModel.e(), taskModel.s());
        final DownloadNotification finishedTask = store.removeTask(taskModel.e());
        if (shouldDeferFinish(taskModel, finishedTask)) return;

        if (finishedTask == null) {
            return;
        }
        finishedTask.cancel2();
    }

    public void updateStoredTask(a_2 taskModel) {
        if (shouldSkip(taskModel)) return;
        store.updateTaskStatus(taskModel.e(), taskModel.s());
    }

    public void updateProgress(a_2 taskModel, long sofar, long total) {
        if (shouldSkip(taskModel)) return;
        // Passes the values from taskModel.o() and taskModel.q(), not the sofar and total
        // parameters.
        store.updateTaskProgress(taskModel.e(), taskModel.o(), taskModel.q());
    }

    @Override
    protected void a(a_2 taskModel, long soFarBytes, long totalBytes) {
        // storeNewTask must run first so that the status update finds an entry. Each call replaces
        // the stored notification with a freshly created one.
        storeNewTask(taskModel);
        updateStoredTask(taskModel);
    }

    @Override
    protected void a(a_2 taskModel) {
        super.a(taskModel);
        storeNewTask(taskModel);
        updateStoredTask(taskModel);
    }

    @Override
    protected void b(a_2 taskModel, long soFarBytes, long totalBytes) {
        updateProgress(taskModel, soFarBytes, totalBytes);
    }

    @Override
    protected void a(a_2 taskModel, Throwable e, int soFarBytes, long totalBytes) {
        super.a(taskModel, e, soFarBytes, totalBytes);
        storeNewTask(taskModel);
        updateStoredTask(taskModel);
    }

    /**
     * Intentionally leaves the registry untouched.
     */
    @Override
    protected void b(a_2 taskModel) throws Throwable {

    }

    /**
     * Intentionally leaves the registry untouched.
     */
    @Override
    protected void d(a_2 taskModel) {

    }

    @Override
    protected void c(a_2 taskModel) {
        finishTask(taskModel);
    }

    @Override
    protected void c(a_2 taskModel, long soFarBytes, long totalBytes) {
        finishTask(taskModel);
    }

    @Override
    protected void a(a_2 taskModel, Throwable e) {
        finishTask(taskModel);
    }

    protected abstract DownloadNotification createNotification(a_2 taskModel);

    /**
     * Hook for subclasses. The default never skips a task.
     */
    protected boolean shouldSkip(a_2 task) {
        return false;
    }

    /**
     * Hook for subclasses. The default always cancels the notification when a task finishes.
     */
    protected boolean shouldDeferFinish(a_2 task, DownloadNotification notification) {
        return false;
    }

}
