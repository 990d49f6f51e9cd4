/*
 * Shows finished downloads in a RecyclerView and hands every user action to a
 * DownloadFinishPresenter, which calls back through the View2 methods to redraw. Setup follows the
 * lifecycle: onCreate registers with EventBus and builds the presenter, onViewCreated binds views,
 * starts the banner ad and sets listeners, and onActivityCreated builds the adapter and progress
 * dialog and starts loading. A top bar switches between a normal layout and a delete layout with a
 * selection count. Each item's popup menu deletes, shares, opens the source page or shows the file
 * location.
 */
package com.dalmetor.downloader.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmetor.downloader.MyApplication;
import com.dalmetor.downloader.activity.VideoPlayerActivity;
import com.dalmetor.downloader.adapter.DownloadFinishAdapter;
import com.dalmetor.downloader.beans.SafeString;
import com.dalmetor.downloader.beans.VideoInfo;
import com.dalmetor.downloader.firebase.AnalyticsLogger;
import com.dalmetor.downloader.util.ClipboardUtil;
import com.dalmetor.downloader.util.ShareUtils;
import com.dalmetor.downloaderplay.R;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as its own click listener, as the adapter's item, menu and selection-mode source, and as
 * the presenter's view.
 */
public class DownloadFinishFragment extends BaseFragment implements View.OnClickListener,
        DownloadFinishAdapter.OnFinishItemClickListener, DownloadFinishAdapter.OnItemMenuListener,
        DownloadFinishAdapter.SelectionModeProvider, DownloadFinishContract.View2 {

    private View normalLayout;
    private View deleteLayout;
    private RecyclerView recyclerView;
    private View emptyLayout;

    private ImageView enterDeleteModeButton;
    private ImageView exitDeleteModeButton;
    private ImageView selectAllButton;
    private ImageView deleteAllButton;
    private TextView selectCountText;

    private DownloadFinishAdapter adapter;
    private ProgressDialog progressDialog;

    /**
     * Created in onCreate, before any view exists, and released in onDestroy.
     */
    private DownloadFinishContract.Presenter presenter;
    private View loadingLayout;
    private LinearLayout adContainer;

    public static DownloadFinishFragment newInstance() {
        return new DownloadFinishFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so download-complete events reach
        // onVideoDownloadCompleteEvent for the fragment's whole life, including while its view is
        // gone.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        presenter = new DownloadFinishPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_download_finish, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        bindListeners();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Skips setup if the fragment is no longer attached to its activity.
        if (isAdded()) {

            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

            // The adapter is created only here; View2 methods that call it assume this has run,
            // while the dialog methods check for null.
            adapter = new DownloadFinishAdapter(getActivity());

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getActivity().getString(R.string.download_finish_deleting));

            adapter.setActionListener(this);
            adapter.setCheckModeProvider(this);
            adapter.setItemClickListener(this);

            recyclerView.setAdapter(adapter);

            // Both overlays start hidden; loadData shows the loading view again while the query
            // runs.
            loadingLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);

            // Loading starts only after the adapter is attached, since the presenter's result goes
            // to adapter.setItems.
            presenter.loadData();
        }
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        loadingLayout = view.findViewById(R.id.loading_vertical_layout);
        emptyLayout = view.findViewById(R.id.empty_layout);

        normalLayout = view.findViewById(R.id.llNormal);
        enterDeleteModeButton = view.findViewById(R.id.iv_enter_delete_mode);

        deleteLayout = view.findViewById(R.id.llDelete);
        exitDeleteModeButton = view.findViewById(R.id.iv_exit_delete_mode);
        selectAllButton = view.findViewById(R.id.iv_select_all);
        deleteAllButton = view.findViewById(R.id.iv_delete_all);
        selectCountText = view.findViewById(R.id.tv_select_count);

        adContainer = view.findViewById(R.id.llAdRoot);
        // Runs on each onViewCreated, so a recreated view loads a fresh banner into its new
        // container under the "finish" position.
        loadAd("finish",adContainer);
    }

    private void bindListeners() {
        enterDeleteModeButton.setOnClickListener(this);
        exitDeleteModeButton.setOnClickListener(this);
        deleteAllButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // presenter.release runs after super.onDestroy, once per fragment.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        if (presenter != null) {
            presenter.release();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_enter_delete_mode:
                presenter.toggleDeleteMode();
                AnalyticsLogger.logEvent("finish_head_enter_delete_mode");
                break;
            case R.id.iv_exit_delete_mode:
                presenter.toggleDeleteMode();
                AnalyticsLogger.logEvent("finish_head_exit_delete_mode");
                break;
            case R.id.iv_select_all:
                presenter.selectAll();
                AnalyticsLogger.logEvent("finish_head_select_all");
                break;
            // Order matters: deleteSelected first collects the selected items, then
            // toggleDeleteMode leaves delete mode and redraws the current list; the deleted rows
            // disappear when the background delete finishes.
            case R.id.iv_delete_all:
                presenter.deleteSelected();
                presenter.toggleDeleteMode();
                AnalyticsLogger.logEvent("finish_head_delete_all");
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isActive() {
        // Active means added to an activity; it does not check that the view still exists.
        return isAdded();
    }

    @Override
    public void showData(List<VideoInfo> infoList) {
        // Clears both overlays before handing the list to the adapter, so a list shown after the
        // empty state replaces it.
        loadingLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        adapter.setItems(infoList);
    }

    @Override
    public void showEmpty() {
        // Leaves the loading view as it is; loadData hides it separately.
        emptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void showDeleteProgress() {
        // The dialog exists only after onActivityCreated, so calls before that are ignored.
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    @Override
    public void hideDeleteProgress() {
        if (progressDialog != null) {
            // dismiss removes the window; the same dialog, created once in onActivityCreated,
            // shows again for the next deletion.
            progressDialog.dismiss();
        }
    }

    @Override
    public void onItemInserted(int position) {
        loadingLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        // Redraws the whole list; the position argument is not used.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showNormalMode() {
        normalLayout.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the hidden bar's space in the layout.
        deleteLayout.setVisibility(View.INVISIBLE);

    }

    @Override
    public void showDeleteMode() {
        if (getActivity() != null) {
            // Resets the counter text to 0, matching the presenter clearing every selection when
            // it enters delete mode.
            selectCountText.setText(getActivity().getString(R.string.finish_select_count, 0));
        }
        normalLayout.setVisibility(View.INVISIBLE);
        deleteLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateData(List<VideoInfo> data) {
        adapter.setItems(data);
    }

    @Override
    public void onItemChanged(int position) {
        loadingLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        // Clears both overlays too, then rebinds just the one row.
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onItemRemoved(int position, int size) {
        adapter.notifyItemRemoved(position);
        // Rebinds the rows from the removed position on, so they pick up their new positions; size
        // is the count left, e.g. removing row 2 of 5 gives (2, 4).
        adapter.notifyItemRangeChanged(position, size);
    }

    @Override
    public void updateSelectCount(int selectedCount) {
        if (getActivity() != null) {
            selectCountText.setText(getActivity().getString(R.string.finish_select_count, selectedCount));
        }
    }

    @Override
    public void playVideo(String filePath,View view) {
        // Uses the activity saved in onAttach and passes the clicked row's view along with the
        // path.
        VideoPlayerActivity.startWithSharedImage(activity, filePath,view);
    }

    @Override
    public void showNoFileToast() {

        // Uses the application context rather than the fragment's activity.
        Toast.makeText(MyApplication.getContext(), R.string.download_finish_play_no_file, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onMenuItemSelected(int itemId, final VideoInfo videoInfo, int adapterPosition) {
        switch (itemId) {
            case R.id.menu_delete:
                presenter.deleteItem(videoInfo, adapterPosition);
                AnalyticsLogger.logEvent("finish_item_popup_delete");
                break;
            case R.id.menu_share:
                ShareUtils.share(MyApplication.getContext(), videoInfo.getFilePath());
                AnalyticsLogger.logEvent("finish_item_popup_share");
                break;
            case R.id.menu_website:
                // Posts the page URL wrapped in a SafeString for subscribers of that type; this
                // fragment does not handle it itself.
                org.greenrobot.eventbus.EventBus.getDefault().post(new SafeString(videoInfo.getPageUrl()));
                AnalyticsLogger.logEvent("finish_item_popup_go_to_website");
                break;
            case R.id.menu_location:
                // Shows the file path with a copy button that puts it on the clipboard and an OK
                // button that only closes the dialog.
                new android.support.v7.app.AlertDialog.Builder(getActivity())
                        .setTitle(R.string.finish_popup_menu_location)
                        .setMessage(videoInfo.getFilePath())
                        .setNegativeButton(R.string.finish_popup_dialog_copy, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ClipboardUtil.copyToClipboard(MyApplication.getContext(), videoInfo.getFilePath());
                                Toast.makeText(activity, R.string.finish_popup_dialog_copy_succuss, Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
                AnalyticsLogger.logEvent("finish_item_popup_download_location");
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(VideoInfo videoInfo, int adapterPosition, View view) {
        // The presenter decides between selection counting, playback and re-downloading a missing
        // file.
        presenter.onItemClick(videoInfo, adapterPosition,  view);
        AnalyticsLogger.logEvent("finish_item_click_list_item");
    }

    /**
     * Receives VideoInfo posts on the main thread, where the presenter's list is also changed, and
     * lets the presenter insert or replace the item.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoDownloadCompleteEvent(VideoInfo videoInfo) {
        presenter.onVideoAdded(videoInfo);
    }

    @Override
    public boolean isSelectionMode() {
        // Asked by the adapter; reads the presenter's flag, so it follows toggleDeleteMode without
        // extra calls.
        return presenter.isDeleteMode();
    }

    @Override
    protected String getPageName() {
        // The class's simple name is the page name BaseFragment reports on resume and pause.
        return DownloadFinishFragment.class.getSimpleName();
    }

}
