/*
 * Runs the storage-permission request for WebFragment. requestStoragePermission opens the download
 * dialog at once, shows a rationale, or asks the system. onPermissionsResult maps the answer to
 * the download dialog, a denied message or a never-ask-again message. Both sides use request code
 * 2, so results carrying any other code are ignored.
 */
package com.dalmetor.downloader.ui;

import android.Manifest;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class PermissionHelper {

    private static final String[] STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static void requestStoragePermission(WebFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getContext(), STORAGE_PERMISSIONS)) {
            target.showDownloadDialog();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, STORAGE_PERMISSIONS)) {
            target.showRationale(new WeakPermissionCallback(target));
        } else {
            target.requestPermissions(STORAGE_PERMISSIONS, 2);
        }
    }

    static void onPermissionsResult(WebFragment target, int requestCode, int[] grantResults) {
        if (requestCode != 2) {
            return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
            target.showDownloadDialog();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, STORAGE_PERMISSIONS)) {
            target.showStorageNeverAskAgain();
        } else {
            target.showStorageDenied();
        }
    }

    private static final class WeakPermissionCallback implements PermissionRequest {

        /**
         * A weak reference, so a pending rationale does not keep the fragment alive; once the
         * fragment has been collected, proceed and cancel do nothing.
         */
        private final WeakReference<WebFragment> fragmentRef;

        private WeakPermissionCallback(WebFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void proceed() {
            final WebFragment target = fragmentRef.get();
            if (target == null) {
                return;
            }
            target.requestPermissions(STORAGE_PERMISSIONS, 2);
        }

        @Override
        public void cancel() {
            final WebFragment target = fragmentRef.get();
            if (target == null) {
                return;
            }
            target.showStorageDenied();
        }
    }
}
