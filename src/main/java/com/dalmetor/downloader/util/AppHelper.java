/*
 * Static helpers for the app shell. They launch outside activities (feedback mail, store page, URL
 * chooser), build a search URL from a stored template, read package version info, and resolve
 * storage directories. Directory getters create their folder when it is missing, and the DCIM and
 * temp getters keep their path in static fields so later calls skip the lookup. The download
 * location prefers a stored preference and falls back to a folder on external storage, or in
 * internal files when media is not mounted. getMediaPath turns a content, file or other Uri into a
 * path string.
 */
package com.dalmetor.downloader.util;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dalmetor.downloader.MyApplication;
import com.dalmetor.downloaderplay.R;
import com.dalmetor.network.util.Logger;
import com.dalmetor.network.util.PreferenceCache;

import java.io.File;

/**
 * 常用工具类
 */
public class AppHelper {

    // 内置搜索引擎
    public final static String[] searchEngineUrls = {
            "https://www.google.com/search?&q={SEARCHKEY}&oq={SEARCHKEY}",
            "https://www.bing.com/search?q={SEARCHKEY}",
            "https://search.yahoo.com/search?p={SEARCHKEY}",
            "https://www.baidu.com/s?wd={SEARCHKEY}",
            "https://www.yandex.com/search/?text={SEARCHKEY}",
            "https://search.naver.com/search.naver?&query={SEARCHKEY}"
    };


    /**
     * Opens a mail composer through ACTION_SENDTO with a mailto Uri and a subject from resources.
     * Any exception, such as having no mail app, is only printed, so callers get no signal.
     */
    public static void sendFeedbackEmail(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:feedback@mail.example"));
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.fb_title));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String buildSearchUrl(String searchKey) {
        // The template comes from the "search_url" preference and defaults to the first built-in
        // entry. Every "{SEARCHKEY}" is replaced, so a template that holds it twice gets the key
        // twice. The key is inserted exactly as passed, and trim only strips whitespace around the
        // whole URL.
        String baseUrl = PreferenceCache.getInstance().getString("search_url", searchEngineUrls[0]);
        String url = baseUrl.replace("{SEARCHKEY}", searchKey);
        return url.trim();
    }


    //========================================工具==============================================//

    public static void openAppInMarket(Context context) {
        // Delegates with this app's own package name.
        openMarket(context, context.getPackageName());
    }

    public static void openMarket(Context context, String packageName) {
        try {
            // A null or empty package name falls back to this app's package, so openMarket(ctx,
            // "") opens the app's own store page. NEW_TASK lets this start from a non-Activity
            // context, and a failure such as having no store app is printed and swallowed.
            Uri uri = Uri.parse("market://details?id=" + (TextUtils.isEmpty(packageName) ? context.getPackageName() : packageName));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        PackageManager manager = context.getPackageManager();
        // If no activity can handle the view intent, the method returns without showing anything.
        // Otherwise the user picks a handler in a chooser, and an ActivityNotFoundException from
        // that start is ignored.
        if (manager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            Intent choiceIntent = Intent.createChooser(intent, context.getString(R.string.chooser_complete_action_using));
            try {
                context.startActivity(choiceIntent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    public static String getCurrentVersionName() {
        // Uses the application singleton, so callers need no context.
        return getVersionName(MyApplication.getInstance(), MyApplication.getInstance().getPackageName());
    }

    public static String getVersionName(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            // Gives "" when the package lookup throws, for example NameNotFoundException for a
            // package that is not installed, or when the info is null.
            return packageInfo != null ? packageInfo.versionName : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static long getVersionCode(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            // Follows the same pattern as getVersionName but yields -1 on failure, widening the
            // int versionCode to long.
            return packageInfo != null ? packageInfo.versionCode : -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts, so a read-only mount returns false.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * 返回此应用的文件目录，不存在时创建
     */
    public static String getFileDir(String dirName) {
        Context context = MyApplication.getInstance();
        String filePath;
        // App-specific external storage is used only when it is mounted and not removable.
        // Otherwise, or when getExternalFilesDir returns null, the path is the internal files dir
        // plus "/" plus dirName.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && !Environment.isExternalStorageRemovable()) {
            if (context.getExternalFilesDir(dirName) != null) {
                filePath = context.getExternalFilesDir(dirName).getPath();
            } else {
                filePath = context.getFilesDir().getPath() + File.separator + dirName;
            }
        } else {
            filePath = context.getFilesDir().getPath() + File.separator + dirName;
        }

        File dir = new File(filePath);
        // The mkdirs result is only logged, and the path is returned even if creation failed.
        if (!dir.isDirectory()) {
            boolean mkdirs = dir.mkdirs();
            Logger.info("getFileDir: mkdirs=" + mkdirs);
        }

        return filePath;
    }

    public static String getDownloadLocation() {
        // A non-empty "download_location" preference wins. A missing or empty value falls back to
        // the default folder.
        String path = PreferenceCache.getInstance().getString("download_location");
        if (TextUtils.isEmpty(path)) {
            path = getDefaultDownloadDir();
        }
        return path;
    }

    /**
     * Builds "<external root or internal files>/AwesomeDownLoader/", ending in a separator, which
     * lets startDownload append a file name directly. Nothing is cached, so each call rechecks
     * storage and may call mkdirs.
     */
    private static String getDefaultDownloadDir() {
        String path = "";
        if (isExternalStorageMounted()) {
            path = Environment.getExternalStorageDirectory().toString();
        } else {
            path = MyApplication.getInstance().getFilesDir().getAbsolutePath();
        }
        path += File.separator + "AwesomeDownLoader" + File.separator;
        try {
            File mainPath = new File(path);
            if (!mainPath.exists()) {
                mainPath.mkdirs();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return path;
    }

    /**
     * Holds the getDcimDownloadDir result. It is set once and never reset, so a later storage
     * change does not move it.
     */
    private static String dcimDownloadPath;

    public static long getDownloadFolderSize() {
        String downloadPath = getDownloadLocation();
        // Sums the download folder's contents through FileUtils.getDirSize.
        return FileUtils.getDirSize(downloadPath);
    }

    public static long getDatabaseSize() {
        // Takes the size of the "downloader.db" file at the path getDatabasePath resolves.
        String databasePath = MyApplication.getInstance().getDatabasePath("downloader.db").getPath();
        return FileUtils.getFileSize(databasePath);
    }


    public static String getDcimDownloadDir() {
        // Returns the cached path after the first build.
        if (!TextUtils.isEmpty(dcimDownloadPath)) {
            return dcimDownloadPath;
        }
        String path = "";
        if (isExternalStorageMounted()) {
            // With media mounted, the folder goes under the public DCIM directory; otherwise it
            // goes under internal files. Both get "/AwesomeDownLoader/" appended.
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        } else {
            path = MyApplication.getInstance().getFilesDir().getAbsolutePath();
        }
        path += File.separator + "AwesomeDownLoader" + File.separator;
        try {
            File mainPath = new File(path);
            if (!mainPath.exists()) {
                mainPath.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dcimDownloadPath = path;
        return dcimDownloadPath;
    }

    /**
     * Holds the getTempDir result after the first call.
     */
    private static String tempDownloadPath;

    /**
     * 临时文件夹
     */
    public static String getTempDir() {
        if (!TextUtils.isEmpty(tempDownloadPath)) {
            return tempDownloadPath;
        }
        // getDefaultDownloadDir already ends in a separator, so the result reads like
        // ".../AwesomeDownLoader//temp/".
        String path = getDefaultDownloadDir() + File.separator + "temp" + File.separator;
        try {
            File mainPath = new File(path);
            if (!mainPath.exists()) {
                mainPath.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        tempDownloadPath = path;
        return tempDownloadPath;
    }

    public static String getMediaPath(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }

        String res = "";
        String scheme = uri.getScheme();
        // A content Uri is queried for the MediaStore DATA column. The first row's value is
        // returned, or "" when there is no cursor, no row or no such column.
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (columnIndex > -1) {
                        res = cursor.getString(columnIndex);
                    }
                }
                cursor.close();
            }
            Logger.error("getMediaPath:" + res);
            return res;
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        } else {
            return uri.toString();
        }
    }


}
