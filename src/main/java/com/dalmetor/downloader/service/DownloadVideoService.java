/*
 * Runs downloads from a started, unbindable service. start() puts a DownloadInfo list into an
 * intent extra and starts the service, and onStartCommand reads the list back and hands it to the
 * DownloadManager singleton.
 */
package com.dalmetor.downloader.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.dalmetor.downloader.beans.DownloadInfo;
import com.dalmetor.downloader.util.DownloadManager;

import java.util.ArrayList;

public class DownloadVideoService extends Service {

    public static void start(final Context context, final ArrayList<DownloadInfo> list) {
        final Intent intent = new Intent(context, DownloadVideoService.class);
        intent.putParcelableArrayListExtra("extra_download_info_list", list);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {

        if (null == intent) {
            // When the system restarts the service without an intent, nothing is downloaded.
            // START_REDELIVER_INTENT asks for the last intent to be delivered again if the service
            // is killed.
            return START_REDELIVER_INTENT;
        }
        final ArrayList<DownloadInfo> list = intent.getParcelableArrayListExtra("extra_download_info_list");
        DownloadManager.getInstance().startDownload(list);
        // Normal starts use the default Service return value.
        return super.onStartCommand(intent, flags, startId);
    }
}
