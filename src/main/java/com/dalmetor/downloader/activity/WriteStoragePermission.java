package com.dalmetor.downloader.activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

/**
 * Checks and requests the write storage permission for SelectPathActivity.
 */
final class WriteStoragePermission {
    private static final String[] writeStoragePermissions = { "android.permission.WRITE_EXTERNAL_STORAGE" };

    /**
     * On the first branch initViews runs with no prompt. Otherwise the request uses code 0,
     * which handlePermissionResult matches.
     */
    static void requestPermission(SelectPathActivity me) {
        if (PermissionUtils.hasSelfPermissions(me, writeStoragePermissions)) me.initViews();
        else ActivityCompat.requestPermissions(me, writeStoragePermissions, 0);
    }

    static void handlePermissionResult(SelectPathActivity me, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // When the second rationale check fails, the never-ask-again handler runs; otherwise the
                // plain denied handler runs.
                if (PermissionUtils.verifyPermissions(grantResults)) me.initViews();
                else if (!PermissionUtils.shouldShowRequestPermissionRationale(me, writeStoragePermissions)) me.onStoragePermissionNeverAskAgain();
                else me.onStoragePermissionDenied();
                break;
            default:
                // nothing to do
        }
    }
}
