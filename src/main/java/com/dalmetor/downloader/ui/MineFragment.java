/*
 * Builds a page made of a grouped list of rows that open history, the download guide, a rating
 * dialog, a feedback email, an update check, settings and about, plus two counters: the number of
 * completed downloads and their total size. initView builds the rows once the view exists and
 * reads the remote and installed version numbers that drive the update row. loadStatistics queries
 * the counters off the main thread each time the fragment resumes or is shown again. Each query's
 * subscription goes into a CompositeDisposable that onDestroy disposes.
 */
package com.dalmetor.downloader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.dalmetor.downloader.MyApplication;
import com.dalmetor.downloader.activity.AboutUsActivity;
import com.dalmetor.downloader.activity.GuideActivity;
import com.dalmetor.downloader.activity.HistoryActivity;
import com.dalmetor.downloader.activity.SettingsActivity;
import com.dalmetor.downloader.db.DbAccess;
import com.dalmetor.downloader.dialog.RateDialog;
import com.dalmetor.downloader.firebase.AnalyticsLogger;
import com.dalmetor.downloader.firebase.RemoteConfigHelper;
import com.dalmetor.downloader.util.AppHelper;
import com.dalmetor.downloader.util.FileSizeFormatter;
import com.dalmetor.downloaderplay.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class MineFragment extends BaseFragment {
    /**
     * Read from remote config under "app_version" and compared with installedVersion as a plain
     * long.
     */
    private long latestVersion = 0;

    /**
     * Written on the io thread inside loadStatistics and read on the main thread only after the
     * emission that follows the write.
     */
    private long totalFileSize;

    private int downloadCount = 0;

    /**
     * Null until initView runs; loadStatistics checks it before writing.
     */
    private TextView downloadNumView;

    private TextView fileSizeView;

    /**
     * Version code of this application's package as returned by AppHelper.
     */
    private long installedVersion;

    private CompositeDisposable disposables;

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    protected String getPageName() {
        return "MyFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created only when missing, because onDestroy() disposes it and sets it to null.
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposables != null) {
            // Disposing cancels any query still running, so its result is never written to the
            // views of a destroyed fragment.
            disposables.dispose();
            disposables = null;
        }

    }

    private void initView(View view) {
        QMUIGroupListView groupListView = view.findViewById(R.id.groupListView);
        latestVersion = RemoteConfigHelper.getLong("app_version");
        installedVersion = AppHelper.getVersionCode(getContext(), MyApplication.getInstance().getPackageName());
        //历史下载
        QMUICommonListItemView itemWithHistory = groupListView.createItemView(getString(R.string.history_txt));
        itemWithHistory.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        itemWithHistory.setImageDrawable(getResources().getDrawable(R.drawable.ic_visibility_black_24dp));
        //下载方法
        QMUICommonListItemView itemWithMethod = groupListView.createItemView(getString(R.string.download_method));
        itemWithMethod.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        itemWithMethod.setImageDrawable(getResources().getDrawable(R.drawable.ic_book_24dp));
        //给个好评
        QMUICommonListItemView itemWithRating = groupListView.createItemView(getString(R.string.praise_txt));
        itemWithRating.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        itemWithRating.setImageDrawable(getResources().getDrawable(R.drawable.ic_rate_review_black_24dp));
        //设置
        QMUICommonListItemView itemWithSettings = groupListView.createItemView(getString(R.string.setting));
        itemWithSettings.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        itemWithSettings.setImageDrawable(getResources().getDrawable(R.drawable.ic_settings_black_24dp));
        //反馈功能
        QMUICommonListItemView itemWithFeedBack = groupListView.createItemView(getString(R.string.feed_back));
        itemWithFeedBack.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        itemWithFeedBack.setImageDrawable(getResources().getDrawable(R.drawable.ic_email_black_24dp));
        //关于我们
        QMUICommonListItemView itemWithAbout = groupListView.createItemView(getString(R.string.about_us));
        itemWithAbout.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        itemWithAbout.setImageDrawable(getResources().getDrawable(R.drawable.ic_people_black_24dp));
        //版本更新
        String currentVersion = AppHelper.getCurrentVersionName();
        QMUICommonListItemView itemWithNewUpdate = groupListView.createItemView(getResources().getString(R.string.version_update));
        itemWithNewUpdate.setDetailText(currentVersion);
        itemWithNewUpdate.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        // Example: remote 12 and installed 10 puts a red dot on the left of the update row; equal
        // values leave it without one.
        if (latestVersion > installedVersion) {
            itemWithNewUpdate.setRedDotPosition(QMUICommonListItemView.REDDOT_POSITION_LEFT);
            itemWithNewUpdate.showRedDot(true);
        }
        itemWithNewUpdate.setImageDrawable(getResources().getDrawable(R.drawable.ic_system_update_black_24dp));
        // Rows are added to the section in this order, which differs from the order they were
        // created: the update row sits between feedback and settings. The section title is empty.
        QMUIGroupListView.newSection(activity)
                .setTitle("")
                .addItemView(itemWithHistory, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), HistoryActivity.class);
                        startActivity(intent);
                        AnalyticsLogger.logEvent("mine_list_history");
                    }
                })
                .addItemView(itemWithMethod, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsLogger.logEvent("mine_list_method");
                        Intent intent = new Intent(getActivity(), GuideActivity.class);
                        startActivity(intent);
                    }
                })
                .addItemView(itemWithRating, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsLogger.logEvent("mine_list_rating");
                        RateDialog ratingDialog = new RateDialog(getActivity());
                        ratingDialog.show();
                    }
                }).addItemView(itemWithFeedBack, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent("mine_list_email");
                AppHelper.sendFeedbackEmail(activity);
            }
        }).addItemView(itemWithNewUpdate, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent("mine_list_update");
                // The same comparison as the red dot, reversed: installed 10 and latest 12 opens
                // the app's store page, while installed 12 or higher shows the latest-version
                // toast.
                if (installedVersion >= latestVersion) {
                    Toast.makeText(getContext(), getString(R.string.lastet_version), Toast.LENGTH_SHORT).show();
                } else {
                    AppHelper.openAppInMarket(getContext());
                }
            }
        }).addItemView(itemWithSettings, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent("mine_list_setting");
                SettingsActivity.launch(activity);
            }
        }).addItemView(itemWithAbout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent("mine_list_about");
                Intent intent = new Intent(activity, AboutUsActivity.class);
                startActivity(intent);
            }
        }).addTo(groupListView);

        fileSizeView = view.findViewById(R.id.fileSize_tv);
        downloadNumView = view.findViewById(R.id.downloadNum_tv);
    }

    private void loadStatistics() {
        disposables.add(
                Observable.create(new ObservableOnSubscribe<Long>() {
                    @Override
                    public void subscribe(ObservableEmitter<Long> emitter) throws Exception {
                        // downloadCount comes from countCompletedVideos and totalFileSize from
                        // getCompletedVideosSize; the latter is shown as a formatted size.
                        downloadCount = DbAccess.countCompletedVideos();
                        totalFileSize = DbAccess.getCompletedVideosSize();
                        emitter.onNext(1L);
                        emitter.onComplete();
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .hide()
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                // The checks cover a result that arrives before initView has
                                // looked up the views.
                                if (downloadNumView != null) {
                                    downloadNumView.setText(String.valueOf(downloadCount));
                                }
                                if (fileSizeView != null) {
                                    fileSizeView.setText(FileSizeFormatter.formatSize(totalFileSize));
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {

                            }
                        })

        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // Statistics reload every time onResume() runs.
        loadStatistics();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // onResume does not run when a fragment is only hidden and shown inside its activity, so
        // this reload covers that case.
        super.onHiddenChanged(hidden);
        // Reload only when onHiddenChanged() reports the fragment as visible again.
        if (!hidden) {
            loadStatistics();
        }
    }
}
