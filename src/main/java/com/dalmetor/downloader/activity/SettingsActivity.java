/*
 * Builds a settings screen as two grouped lists. The first section holds the download location,
 * the maximum network thread count and a Wi-Fi-only switch, and the second holds cache clearing
 * and the search engine choice. Each choice is written to PreferenceCache under a fixed key as
 * soon as it is picked, and the row's detail text is updated to match. Cache sizes are measured,
 * and caches cleared, on an io thread, and both pipelines go into one CompositeDisposable that
 * onDestroy disposes. The three size fields are shared by that background work, the label building
 * and the total shown on the clean row.
 */
package com.dalmetor.downloader.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.qmuiteam.qmui.widget.QMUILoadingView;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.dalmetor.downloader.beans.BooleanFlag;
import com.dalmetor.downloader.db.DbAccess;
import com.dalmetor.downloader.firebase.AnalyticsLogger;
import com.dalmetor.downloader.util.AppHelper;
import com.dalmetor.downloader.util.FileSizeFormatter;
import com.dalmetor.downloader.util.FileUtils;
import com.dalmetor.downloader.util.ImageLoader;
import com.dalmetor.downloaderplay.R;
import com.dalmetor.network.util.PreferenceCache;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class SettingsActivity extends BaseSettingActivity {

    private QMUIGroupListView groupListView;
    private QMUICommonListItemView searchEngineItem;
    private QMUICommonListItemView cleanItem;
    private QMUICommonListItemView locationItem;
    private View.OnClickListener cleanClickListener;
    private View.OnClickListener locationClickListener;
    private View.OnClickListener searchEngineClickListener;

    private QMUICommonListItemView wifiItem;
    private View.OnClickListener threadCountClickListener;
    private QMUICommonListItemView threadCountItem;
    private Switch wifiSwitch;
    /**
     * Index into threadCountOptions of the saved thread count; it is the checked row of the
     * thread-count dialog and changes when the user picks another.
     */
    private int threadCountIndex;

    private QMUITipDialog loadingDialog;
    private QMUITipDialog.Builder loadingDialogBuilder;
    /**
     * Clear-dialog labels in the order database, image cache, download folder, so their indexes
     * match the CACHE_TYPE_ constants; refreshCacheLabels fills each one's format slot with a
     * formatted size.
     */
    private String[] cacheLabels;
    private String[] threadCountOptions;

    /**
     * Host of each AppHelper.searchEngineUrls entry, in the same order, so one dialog index gives
     * both the host shown and the URL saved.
     */
    private String[] engineHosts = new String[AppHelper.searchEngineUrls.length];
    /**
     * Byte sizes of the three clearable stores, written on the io thread by loadCacheSizes and
     * clearCache; their sum is the clean row's detail text.
     */
    private long databaseSize;
    private long internalCacheSize;
    private long downloadFolderSize;
    /**
     * Index of the current search engine; stays 0 when no entry's host matches the current search
     * URL.
     */
    private int engineIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // The raw labels are read here so the clear dialog has entries before any size is
        // measured; refreshCacheLabels later replaces them with sized versions.
        cacheLabels = getResources().getStringArray(R.array.cache_list);
        threadCountOptions = getResources().getStringArray(R.array.thread_count_list);
        // groupListView must be bound before setupGroupItems, because every row is created through
        // it.
        bindViews();
        setupGroupItems();
        // Runs after setupGroupItems because its completion writes to cleanItem, which that step
        // creates.
        loadCacheSizes();
    }

    /**
     * Measures the database, image cache and download folder on an io thread, emitting each size
     * as it is found, then builds the sized labels. The half-second sleep before completion keeps
     * the clean row's loading view up for at least that long. Completion arrives on the main
     * thread, where the row gets a chevron and the summed size.
     */
    private void loadCacheSizes() {
        Observable.create(new ObservableOnSubscribe<Long>() {
            @Override
            public void subscribe(ObservableEmitter<Long> emitter) throws Exception {
                databaseSize = AppHelper.getDatabaseSize();
                emitter.onNext(databaseSize);

                internalCacheSize = ImageLoader.getCacheSize();
                emitter.onNext(internalCacheSize);

                downloadFolderSize = AppHelper.getDownloadFolderSize();
                emitter.onNext(downloadFolderSize);

                refreshCacheLabels();

                SystemClock.sleep(500L);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).hide().subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                // Registered so that onDestroy can stop the measuring if the screen closes first.
                disposables.add(disposable);
            }

            @Override
            public void onNext(Long value) {
                onLoaded(value);
            }

            @Override
            public void onError(Throwable e) {
                // On an error the clean row keeps its loading accessory and no total is shown.
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
                // Switches the row from the custom loading accessory to a chevron once all three
                // sizes are known.
                cleanItem.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
                cleanItem.setDetailText(FileSizeFormatter.formatSize(databaseSize + internalCacheSize + downloadFolderSize));
            }

            public void onLoaded(Long value) {
            }
        });
    }

    /**
     * Reloads the raw label array and formats each entry with its own size; for example, a
     * databaseSize of 2048 puts formatSize(2048) into the first label's slot. The reload is needed
     * because the earlier call already replaced the placeholders, and formatting an already filled
     * label leaves it unchanged. The image cache size is measured again here, so after a clear it
     * shows what remains.
     */
    private void refreshCacheLabels() {
        cacheLabels = getResources().getStringArray(R.array.cache_list);
        cacheLabels[0] = String.format(cacheLabels[0], FileSizeFormatter.formatSize(databaseSize));
        internalCacheSize = ImageLoader.getCacheSize();
        cacheLabels[1] = String.format(cacheLabels[1], FileSizeFormatter.formatSize(internalCacheSize));
        cacheLabels[2] = String.format(cacheLabels[2], FileSizeFormatter.formatSize(downloadFolderSize));
    }

    /**
     * Each row and its listener must exist before addItemView is called, because the current field
     * values are passed in. The Wi-Fi row gets no click listener since its Switch takes the input,
     * and the second section has no title.
     */
    private void setupGroupItems() {
        setupLocationItem();
        setupWifiItem();
        setupThreadCountItem();
        QMUIGroupListView.newSection(this).setTitle(getString(R.string.download))
                .addItemView(locationItem, locationClickListener)
                .addItemView(threadCountItem, threadCountClickListener)
                .addItemView(wifiItem, null)
                .addTo(groupListView);

        setupCleanItem();
        setupSearchEngineItem();
        QMUIGroupListView.newSection(this).addItemView(cleanItem, cleanClickListener)
                .addItemView(searchEngineItem, searchEngineClickListener)
                .addTo(groupListView);
    }

    /**
     * Looks up the saved thread count (default 3) among the option strings, which must all parse
     * as integers or parseInt throws. For example, options "1", "2", "3" and a saved 3 give index
     * 2. If nothing matches, index 0 is kept, so the dialog checks the first option while the row
     * still shows the saved number.
     */
    private void setupThreadCountItem() {
        int threadCount = PreferenceCache.getInstance().getInt("com.dalmetor.downloaderplay.key_max_network_thread_count", 3);
        threadCountIndex = 0;
        for (int i = 0; i < threadCountOptions.length; i++) {
            if (Integer.parseInt(threadCountOptions[i]) == threadCount) {
                threadCountIndex = i;
            }
        }
        threadCountItem = groupListView.createItemView(getString(R.string.settings_max_network_thread_count));
        threadCountItem.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        threadCountItem.setOrientation(QMUICommonListItemView.VERTICAL);
        threadCountItem.setDetailText(String.valueOf(threadCount));
        threadCountClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent("setting_max_task");
                showThreadCountDialog();
            }
        };
    }

    private void setupWifiItem() {
        wifiSwitch = new Switch(this);
        wifiItem = groupListView.createItemView(getString(R.string.wifi_txt));
        wifiItem.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CUSTOM);
        wifiItem.addAccessoryCustomView(wifiSwitch);
        // Defaults to on when nothing has been saved. The state is set before the listener is
        // attached, so loading it logs no event and posts nothing.
        wifiSwitch.setChecked(PreferenceCache.getInstance().getBoolean("com.dalmetor.downloaderplay.key_is_only_wifi", true));
        wifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    AnalyticsLogger.logEvent("setting_wifi_on");
                } else {
                    AnalyticsLogger.logEvent("setting_wifi_off");
                }
                // The new value is saved first and then posted as a BooleanFlag on the default
                // EventBus for any subscriber to the Wi-Fi-only setting.
                PreferenceCache.getInstance().putBoolean("com.dalmetor.downloaderplay.key_is_only_wifi", isChecked);
                EventBus.getDefault().post(new BooleanFlag(isChecked));
            }
        });
    }

    private void setupCleanItem() {
        cleanItem = groupListView.createItemView(getString(R.string.clean_txt));
        // Starts with a loading view as its accessory; loadCacheSizes replaces it with a chevron
        // and the total once measuring completes.
        cleanItem.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CUSTOM);
        QMUILoadingView loadingView = new QMUILoadingView(this);
        cleanItem.addAccessoryCustomView(loadingView);
        cleanClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent("setting_clear");
                showClearCacheDialog();
            }
        };
    }

    /**
     * Builds a sample search URL to learn the current engine's host, records every engine's host,
     * and keeps the index whose host matches. When several match, the last one wins. When none
     * match, engineIndex stays 0 while the row still shows the current host.
     */
    private void setupSearchEngineItem() {
        String defaultDomain = Uri.parse(AppHelper.buildSearchUrl("a")).getHost();
        for (int i = 0; i < AppHelper.searchEngineUrls.length; i++) {
            Uri uri = Uri.parse(AppHelper.searchEngineUrls[i]);
            engineHosts[i] = uri.getHost();
            if (TextUtils.equals(defaultDomain, uri.getHost())) {
                engineIndex = i;
            }
        }
        searchEngineItem = groupListView.createItemView(getString(R.string.search_engine));
        searchEngineItem.setOrientation(QMUICommonListItemView.VERTICAL);
        searchEngineItem.setDetailText(defaultDomain);
        searchEngineItem.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        searchEngineClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent("setting_enginee");
                showSearchEngineDialog();
            }
        };

    }

    private void setupLocationItem() {
        locationItem = groupListView.createItemView(getString(R.string.finish_popup_menu_location));
        locationItem.setOrientation(QMUICommonListItemView.VERTICAL);
        locationItem.setDetailText(AppHelper.getDownloadLocation());
        locationItem.getDetailTextView().setMaxLines(1);
        locationItem.getDetailTextView().setEllipsize(TextUtils.TruncateAt.END);
        locationItem.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        locationClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent("setting_location");
                // Request code 1001 is checked in onActivityResult together with result code 1002.
                startActivityForResult(new Intent(SettingsActivity.this, SelectPathActivity.class), 1001);
            }
        };
    }

    /**
     * Picking an entry stores that engine's full URL under search_url and shows its host, relying
     * on engineHosts and searchEngineUrls sharing indexes.
     */
    private void showSearchEngineDialog() {
        new QMUIDialog.CheckableDialogBuilder(this)
                .setCheckedIndex(engineIndex)
                .setTitle(R.string.search_engine)
                .addItems(engineHosts, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        engineIndex = which;
                        searchEngineItem.setDetailText(engineHosts[which]);
                        PreferenceCache.getInstance().putString("search_url", AppHelper.searchEngineUrls[which]);
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1002 from the path picker is handled; any other result, such as a
        // cancelled picker, leaves the location as it was.
        if (requestCode == 1001 && resultCode == 1002) {
            String path = data.getStringExtra("path_intent");
            // An empty path is ignored so that the saved location is never blanked.
            if (!TextUtils.isEmpty(path)) {
                locationItem.setDetailText(path);
                PreferenceCache.getInstance().putString("download_location", path);
            }
        }
    }

    /**
     * Shows the three cache labels with the database and image cache checked by default, so the
     * download folder is deleted only when the user ticks it.
     */
    private void showClearCacheDialog() {
        final QMUIDialog.MultiCheckableDialogBuilder builder = new QMUIDialog.MultiCheckableDialogBuilder(this)
                .setCheckedItems(new int[]{CACHE_TYPE_DB, CACHE_TYPE_IMAGE})
                .setTitle(R.string.clear_cache_title)
                .addItems(cacheLabels, null);
        builder.addAction(getString(android.R.string.cancel), new QMUIDialogAction.ActionListener() {
            @Override
            public void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
            }
        });
        builder.addAction(getString(R.string.clear), new QMUIDialogAction.ActionListener() {
            @Override
            public void onClick(QMUIDialog dialog, int index) {
                // The count is read before the dialog is dismissed; when nothing is checked the
                // dialog just closes and nothing is cleared.
                int size = builder.getCheckedItemIndexes().length;
                dialog.dismiss();
                if (size <= 0) {
                    return;
                }
                clearCache(builder.getCheckedItemIndexes());
            }
        });

        builder.show();
    }

    /**
     * Stores the chosen option, parsed as an int, under the same key setupThreadCountItem reads,
     * and keeps the row text and the checked index in step.
     */
    private void showThreadCountDialog() {
        new QMUIDialog.CheckableDialogBuilder(this)
                .setCheckedIndex(threadCountIndex)
                .setTitle(R.string.settings_max_network_thread_count)
                .addItems(threadCountOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        threadCountIndex = which;
                        String content = threadCountOptions[which];
                        PreferenceCache.getInstance().putInt("com.dalmetor.downloaderplay.key_max_network_thread_count", Integer.parseInt(content));
                        threadCountItem.setDetailText(content);
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Indexes of the clear-dialog entries and of cacheLabels; clearCache dispatches on these
     * values.
     */
    private static final int CACHE_TYPE_DB = 0;
    private static final int CACHE_TYPE_IMAGE = 1;
    private static final int CACHE_TYPE_DOWNLOAD_FOLDER = 2;

    /**
     * Shows a loading tip, then on an io thread clears each chosen store in the order given. Each
     * store's type is emitted before its work, so the main thread can retitle the tip with that
     * entry's label. Each cleared store has its size set to 0 and unknown type values are skipped.
     * The labels are then rebuilt, and on completion the tip closes, the clean row shows the new
     * total and a toast confirms.
     */
    private void clearCache(final int[] types) {
        loadingDialogBuilder = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(getString(R.string.clearing, ""));
        loadingDialog = loadingDialogBuilder.create();
        loadingDialog.show();

        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                for (int type : types) {
                    if (type == CACHE_TYPE_DB) {
                        emitter.onNext(type);

                        DbAccess.clearAll();
                        databaseSize = 0;

                    } else if (type == CACHE_TYPE_IMAGE) {
                        emitter.onNext(type);
                        ImageLoader.clearDiskCache(SettingsActivity.this);
                        internalCacheSize = 0;

                    } else if (type == CACHE_TYPE_DOWNLOAD_FOLDER) {
                        emitter.onNext(type);
                        FileUtils.deleteDirectory(AppHelper.getDownloadLocation());
                        downloadFolderSize = 0;
                    }
                }
                // Rebuilds the labels so that reopening the dialog shows the sizes after clearing.
                refreshCacheLabels();
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).hide().subscribe(new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                disposables.add(disposable);
            }

            @Override
            public void onNext(Integer value) {
                onStep(value);
            }

            // Replaces the tip dialog with a new one built from the same builder, showing this
            // step's label; i can index cacheLabels because types and labels share indexes.
            public void onStep(Integer i) {
                loadingDialog.dismiss();
                loadingDialogBuilder.setTipWord(getString(R.string.clearing, cacheLabels[i]));
                loadingDialog = loadingDialogBuilder.create();
                loadingDialog.show();

                // The in-memory image cache is cleared here on the main thread, while its disk
                // cache is cleared on the io thread.
                if (i == CACHE_TYPE_IMAGE) {
                    ImageLoader.clearMemoryCache(SettingsActivity.this);
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // Closes the tip so a failure does not leave it on screen; no toast is shown and
                // the size fields keep whatever was already set.
                loadingDialog.dismiss();
            }

            @Override
            public void onComplete() {
                loadingDialog.dismiss();
                cleanItem.setDetailText(FileSizeFormatter.formatSize(databaseSize + internalCacheSize + downloadFolderSize));
                Toast.makeText(SettingsActivity.this, R.string.clear_success, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Holds both background pipelines so that onDestroy can dispose of them together.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onDestroy() {
        if (disposables != null && disposables.size() > 0) {
            disposables.dispose();
        }
        super.onDestroy();
    }

    /**
     * A null context is ignored instead of starting anything.
     */
    public static void launch(Context context) {
        if (context == null) {
            return;
        }
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    @Override
    public String getPageName() {
        return "SettingsActivity";
    }

    private void bindViews() {
        groupListView = findViewById(R.id.groupListView);
    }
}
