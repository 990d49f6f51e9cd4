/*
 * Holds what one task's notification shows (id, title, content, byte counts and status) and leaves
 * drawing to subclasses through updateView. Status is tracked against the last value taken, so a
 * redraw can tell the view whether status changed since the previous draw. The NotificationManager
 * is looked up lazily from the downloader library's app context.
 */
package com.dalmetor.downloader.util;

import android.app.NotificationManager;
import android.content.Context;

public abstract class DownloadNotification {
    private int id;
    private String title;

    private int lastStatus = 0;
    private int status = 0;
    private long soFarBytes;
    private long totalBytes;
    private String content;
    private NotificationManager notificationManager;

    public DownloadNotification(int id, String title, String content) {
        this.id = id;
        this.title = title;
        this.content = content;
    }

    public void updateNotification(boolean immediately) {
        // hasStatusChanged is evaluated before takeStatus records the status. In the reverse order
        // it would always report false.
        updateView(hasStatusChanged(), takeStatus(), immediately);
    }

    /**
     * Progress updates always ask for an immediate redraw.
     */
    public void updateProgress(long soFarBytes, long totalBytes) {
        this.soFarBytes = soFarBytes;
        this.totalBytes = totalBytes;
        updateNotification(true);
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void cancel() {
        getNotificationManager().cancel(id);
    }

    public abstract void updateView(boolean statusChanged, int status,
                                    boolean updateViewImmediately);

    protected NotificationManager getNotificationManager() {
        // Looked up on first use and kept afterwards.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) com.liulishuo.filedownloader.util.FileDownloadHelper.getAppContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    public int getId() {
        return id;
    }

    public long getSoFarBytes() {
        return soFarBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }


    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int takeStatus() {
        // For example, with last 1 and status 3, hasStatusChanged is true. takeStatus then sets
        // last to 3, so the next check gives false until setStatus changes it again.
        lastStatus = status;
        return status;
    }

    public boolean hasStatusChanged() {
        return lastStatus != status;
    }
}
