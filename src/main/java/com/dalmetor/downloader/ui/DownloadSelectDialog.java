/*
 * Shows a bottom-anchored list of DownloadInfo items that the user can select, then starts
 * downloading the chosen ones. The dialog is the view of a DownloadSelectPresenter that it creates
 * in onCreate. The presenter holds the list and the selection state, and calls back into the
 * dialog to show or hide the header, redraw the list, play a file or close. Adapter clicks and the
 * two buttons are forwarded to the presenter. An EventBus subscription, live only while the window
 * is attached, passes newly arrived items to the presenter, which puts them at the top of the
 * list.
 */
package com.dalmetor.downloader.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmetor.downloader.MyApplication;
import com.dalmetor.downloader.activity.VideoPlayerActivity;
import com.dalmetor.downloader.adapter.DownloadSelectAdapter;
import com.dalmetor.downloader.beans.DownloadInfo;
import com.dalmetor.downloader.beans.DownloadInfoHolder;
import com.dalmetor.downloader.beans.DownloadInfoList;
import com.dalmetor.downloader.service.DownloadVideoService;
import com.dalmetor.downloaderplay.R;
import com.dalmetor.network.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Bottom-sheet dialog that is also the View2 of its own presenter.
 */
public class DownloadSelectDialog extends Dialog implements View.OnClickListener, DownloadSelectAdapter.OnSelectActionListener, DownloadSelectAdapter.OnSelectionChangeListener, DownloadTaskContract.View2 {

    private DownloadSelectAdapter adapter;

    private Context context;

    private TextView selectAllView;

    private TextView downloadView;

    private LinearLayout headLayout;

    /**
     * The dialog's own copy of the list given to the constructor, so adding to or removing from
     * the caller's list later does not change it; the DownloadInfo objects themselves are shared,
     * not copied.
     */
    private List<DownloadInfo> downloadInfos = new ArrayList<>();

    /**
     * Assigned in onCreate, so it stays null until the dialog is first created;
     * onDetachedFromWindow checks for that.
     */
    private DownloadSelectPresenter presenter;

    private RecyclerView recyclerView;

    private static final String TAG = "DownloadSelectDialog";

    public DownloadSelectDialog(Context context, int theme, List<DownloadInfo> downloadInfos) {
        super(context, theme);
        this.context = context;
        this.downloadInfos.clear();
        this.downloadInfos.addAll(downloadInfos);
        // Runs in the constructor, before onCreate, so the window attributes are already in place
        // when the dialog is first shown.
        initWindow();
    }

    /**
     * 底部弹出框的属性
     */
    private void initWindow() {
        // A tap outside the dialog dismisses it, which in turn detaches it and ends the EventBus
        // subscription.
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Zero decor padding with MATCH_PARENT width lets the dialog span the screen edge to edge;
        // WRAP_CONTENT height and bottom gravity make it rise only as tall as its content.
        window.getDecorView().setPadding(0, 0, 0, 0);
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setWindowAnimations(R.style.BottomSelectDialogAnimation);
        window.setAttributes(lp);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download_select);
        Logger.info(TAG, "onCreate");
        this.presenter = new DownloadSelectPresenter(this);
        // bindViews must run before initList. setDownloadInfos calls back into showHeader or
        // hideHeader, which touch headLayout.
        bindViews();
        initList();
    }

    private void initList() {
        presenter.prepare();
        // setDownloadInfos returns the presenter's own list field, so the adapter and the
        // presenter share one list and later presenter changes appear after a refresh without
        // handing over a new list.
        adapter = new DownloadSelectAdapter(context, presenter.setDownloadInfos(downloadInfos));
        adapter.setSelectionListener(this);
        adapter.setActionListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
        selectAllView.setOnClickListener(this);
        downloadView.setOnClickListener(this);
    }

    private void bindViews() {
        recyclerView = findViewById(R.id.recycler_view);
        headLayout = findViewById(R.id.ll_head);
        selectAllView = findViewById(R.id.tv_select_all);
        downloadView = findViewById(R.id.tv_download);
    }

    @Override
    public boolean isActive() {
        // Always true, so every isActive guard in the presenter passes while this dialog exists.
        return true;
    }

    @Override
    public void showHeader() {
        headLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideHeader() {
        headLayout.setVisibility(View.GONE);
    }

    @Override
    public void onSelectionChanged(DownloadInfo history) {

    }

    @Override
    public void refreshList() {
        adapter.refresh();
    }

    @Override
    public void onItemInserted(int position) {
        // position is ignored; this only redraws the list.
        adapter.refresh();
    }

    @Override
    public void close() {
        // The isShowing check makes repeated calls harmless.
        if (this.isShowing()) {
            dismiss();
        }
    }

    @Override
    public void playVideo(String filePath) {
        // Starts the player from the Context passed to the constructor, not from the dialog's own
        // context.
        VideoPlayerActivity.startWithFile(context, filePath);
    }


    /**
     * 按钮点击事件处理
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_select_all:
                presenter.toggleSelectAll();
                break;
            case R.id.tv_download:
                // Selection is held in each item's selected flag; downloaded items don't count.
                if (presenter.hasSelection()) {
                    List<DownloadInfo> selected = presenter.getSelectedInfos();
                    DownloadInfoList downloadInfoList = new DownloadInfoList();
                    downloadInfoList.setInfos(selected);
                    EventBus.getDefault().post(downloadInfoList);
                    // The cast holds because getSelectedInfos builds its result as an ArrayList.
                    // The same selection is both posted on EventBus and handed to the download
                    // service before the dialog closes.
                    DownloadVideoService.start(MyApplication.getInstance(), (ArrayList<DownloadInfo>) selected);
                    Toast.makeText(MyApplication.getInstance(), R.string.start_downloading, Toast.LENGTH_SHORT).show();
                    dismiss();
                } else {
                    // The dialog stays open after the hint, so the user can still select.
                    Toast.makeText(MyApplication.getInstance(), R.string.download_select_select_at_least_one, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.info(TAG, "onAttachedToWindow");
        // Paired with the unregister in onDetachedFromWindow, so onDownloadEvent only runs while
        // the dialog is attached to a window.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.info(TAG, "onDetachedFromWindow");
        EventBus.getDefault().unregister(this);
        if (presenter != null) {
            // Disposes the presenter's subscriptions; the null check covers a dialog that was
            // attached without reaching onCreate.
            presenter.release();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(DownloadInfoHolder holder) {
        presenter.addDownloadInfo(holder.getInfo());
    }

    @Override
    public void onViewClick(DownloadInfo downloadInfo, int position) {
        Logger.info(TAG, "onViewClicked");
        presenter.onItemClick(downloadInfo, position);
    }

    @Override
    public void onRedownloadClick(DownloadInfo downloadInfo, int position) {
        Logger.info(TAG, "onRedownloadClicked");
        presenter.onRedownloadClick(downloadInfo, position);
    }
}
