/*
 * Shows and updates a system notification for one download, using the id, title and description
 * held by the base class. The constructor ensures the progress channel exists, prepares a
 * PendingIntent that opens HomeActivity, and builds a NotificationCompat.Builder bound to that
 * channel. Each updateView call appends a state label to the base content text and sets either a
 * determinate percent bar or an indeterminate one. It then reposts the notification under the same
 * id, so it replaces the previous one.
 */
package com.dalmetor.downloader.beans;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.dalmetor.downloader.MyApplication;
import com.dalmetor.downloader.activity.HomeActivity;
import com.dalmetor.downloaderplay.R;
import com.dalmetor.network.util.Logger;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

public class DownloadNotification extends com.dalmetor.downloader.util.DownloadNotification {
    private static final String TAG = "DownloadNotification";
    private NotificationCompat.Builder builder;
    private PendingIntent contentIntent;

    public DownloadNotification(int id, String title, String desc) {
        super(id, title, desc);
        Logger.info(TAG, "download notification NotificationLargeItem construct: id=" + id + ",title=" + title + ",desc=" + desc);
        // Creates the channel before the builder, so on Android O and above the channel id the
        // builder names already exists.
        createChannel(getNotificationManager());
        // FLAG_UPDATE_CURRENT reuses any existing matching PendingIntent and updates it in place
        // instead of creating a new one.
        contentIntent = PendingIntent.getActivity(MyApplication.getInstance(),
                17,
                new Intent(MyApplication.getInstance(), HomeActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // This channel id must stay identical to the one created in createChannel.
        builder = new NotificationCompat.Builder(
                com.liulishuo.filedownloader.util.FileDownloadHelper.getAppContext(),
                "com.dalmetor.downloader.download_progress")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentTitle(getTitle())
                .setContentText(desc)
                .setContentIntent(contentIntent)
                .setColor(Color.parseColor("#FFEDCD00"))//rgb(237, 205, 0)
                .setSmallIcon(R.mipmap.notification_progress_small_icon)
                .setTicker(MyApplication.getInstance().getText(R.string.download_progress_notification_downloading));
    }

    @Override
    public void updateView(boolean statusChanged, int status, boolean isUpdateSoFarBytes) {
        Logger.info(TAG, "progress notification show: statusChanged=" + statusChanged
                + ",status=" + status
                + ",isShowProgress=" + isUpdateSoFarBytes);
        // Starts from the base content each time, so state labels do not pile up across updates.
        String desc = getContent();
        switch (status) {
        case FileDownloadStatus.pending:
            desc += MyApplication.getInstance().getString(R.string.download_progress_state_pending);
            break;
        case FileDownloadStatus.started:
            desc += MyApplication.getInstance().getString(R.string.download_progress_state_started);
            break;
        case FileDownloadStatus.connected:
            desc += MyApplication.getInstance().getString(R.string.download_progress_state_connected);
            break;
        case FileDownloadStatus.completed:
            desc += MyApplication.getInstance().getString(R.string.download_progress_state_completed);
            break;
        case FileDownloadStatus.paused:
            desc += MyApplication.getInstance().getString(R.string.download_progress_state_paused);
            break;
        case FileDownloadStatus.error:
            desc += MyApplication.getInstance().getString(R.string.download_progress_state_connected_fail);
            break;
        case FileDownloadStatus.retry:
            desc += MyApplication.getInstance().getString(R.string.download_progress_state_retry);
            break;
        case FileDownloadStatus.progress:
            // Percent of bytes so far, truncated. For example, 512 of 2048 bytes gives 25.
            int percent = (int) (getSoFarBytes() * 100f / getTotalBytes());
            desc += MyApplication.getInstance().getString(R.string.download_progress_notification_downloaded_progress, percent);
            break;
        default:
            break;
        }

        builder.setContentTitle(getTitle()).setContentText(desc);

        // Reporting byte counts gives a 0 to 100 bar; otherwise the bar is indeterminate.
        if (isUpdateSoFarBytes) {
            int percent = (int) (getSoFarBytes() * 100f / getTotalBytes());
            builder.setProgress(100, percent, false);
        } else {
            builder.setProgress(0, 0, true);
        }

        // Posting under the same id replaces the earlier notification rather than adding a new
        // one.
        getNotificationManager().notify(getId(), builder.build());
    }

    /**
     * Creates the download progress notification channel on Android O and above.
     *
     * @param manager the NotificationManager to use
     */
    private static void createChannel(NotificationManager manager) {
        // Below O there are no channels, and NotificationCompat ignores the builder's channel id.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        String appName = MyApplication.getInstance().getString(R.string.app_name);
        // Low importance, with lights and vibration turned off. Creating a channel whose id
        // already exists does not add a second one.
        NotificationChannel notificationChannel = new NotificationChannel("com.dalmetor.downloader.download_progress", appName, NotificationManager.IMPORTANCE_LOW);
        notificationChannel.enableLights(false);
        notificationChannel.enableVibration(false);
        notificationChannel.setVibrationPattern(new long[]{0});
        manager.createNotificationChannel(notificationChannel);
    }
}
