/*
 * Copies plain text to the system clipboard under the label "TB", and does nothing when the
 * clipboard service lookup returns null.
 */
package com.dalmetor.downloader.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtil {
    public static void copyToClipboard(Context context, String textToCopy) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (null == clipboardManager) {
            return;
        }
        ClipData clipData = ClipData.newPlainText("TB", textToCopy);
        clipboardManager.setPrimaryClip(clipData);
    }
}
