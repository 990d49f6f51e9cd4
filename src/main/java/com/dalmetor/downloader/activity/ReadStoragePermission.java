/*
 * Decides whether VideoPlayerActivity may set up its video view, asking for external storage read
 * access when it is not already held. requestPermission does one of three things: it calls
 * setupVideoView directly, it routes through the activity's rationale dialog with a
 * WeakPermissionRequest, or it issues a system request with code 1. The activity forwards the
 * system's answer to handlePermissionResult, which matches that same code. Both paths end in
 * setupVideoView, onStoragePermissionDenied or onStoragePermissionNeverAskAgain.
 */
package com.dalmetor.downloader.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Checks and requests the read storage permission for VideoPlayerActivity.
 */
final class ReadStoragePermission {
    private static final String[] readStoragePermissions = { "android.permission.READ_EXTERNAL_STORAGE" };

    static void requestPermission(VideoPlayerActivity me) {
        if (PermissionUtils.hasSelfPermissions(me, readStoragePermissions)) me.setupVideoView();
        else if (PermissionUtils.shouldShowRequestPermissionRationale(me, readStoragePermissions)) me.onShowRationale(new WeakPermissionRequest(me));
        else ActivityCompat.requestPermissions(me, readStoragePermissions, 1);
    }

    static void handlePermissionResult(VideoPlayerActivity me, int requestCode, int[] grantResults) {
        switch (requestCode) {
        case 1:
            // A non-grant goes to never-ask-again when the second rationale check fails, otherwise to
            // denied. Both finish the activity.
            if (PermissionUtils.verifyPermissions(grantResults)) me.setupVideoView();
            else if (!PermissionUtils.shouldShowRequestPermissionRationale(me, readStoragePermissions)) me.onStoragePermissionNeverAskAgain();
            else me.onStoragePermissionDenied();
            break;
        default:
            break;
        }

    }

    /**
     * Handed to the rationale dialog. It holds the activity only weakly, so a button pressed after
     * the activity has been collected does nothing.
     */
    private static final class WeakPermissionRequest implements PermissionRequest {
        private final WeakReference<VideoPlayerActivity> activityRef;

        private WeakPermissionRequest(VideoPlayerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            VideoPlayerActivity activity = activityRef.get();
            if (activity == null) return;
            // Uses code 1 so the answer reaches the case 1 branch of handlePermissionResult.
            ActivityCompat.requestPermissions(activity, readStoragePermissions, 1);
        }

        @Override
        public void cancel() {
            VideoPlayerActivity activity = activityRef.get();
            if (activity == null) return;
            activity.onStoragePermissionDenied();
        }
    }
}
