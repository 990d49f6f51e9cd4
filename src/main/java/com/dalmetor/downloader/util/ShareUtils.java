package com.dalmetor.downloader.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalmetor.downloaderplay.R;

import java.io.File;

/**
 * Shares text or a file through the system chooser (Intent.ACTION_SEND).
 */
public class ShareUtils {

    /**
     * Shares plain text. The title is the chooser's title.
     */
    public static void shareText(Context context, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startChooser(context, intent, title);
    }

    /**
     * Shares a local video file by its path, as a file Uri (the app targets SDK 28 and has no
     * FileProvider).
     */
    public static void share(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        startChooser(context, intent, context.getString(R.string.share_title));
    }

    private static void startChooser(Context context, Intent intent, String title) {
        Intent chooser = Intent.createChooser(intent, title);
        // A context that is not an activity (the application) needs a new task.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
