/*
 * A fragment that lists download tasks in a RecyclerView and serves as the view side of
 * DownloadTaskPresenter. The presenter is built in onCreate, and loadTasks is requested in
 * onActivityCreated once the adapter exists. The presenter then calls back through the show, set
 * and onItem methods to fill the list and to switch the empty, loading and Wi-Fi tip layouts. Row
 * actions from the adapter go to the presenter, with deletion first confirmed in a dialog.
 * Connectivity broadcasts, received only between onResume and onPause, and BooleanFlag events,
 * received from onCreate to onDestroy, both lead to presenter.onNetworkChanged.
 */
package com.dalmetor.downloader.ui;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalmetor.downloader.MyApplication;
import com.dalmetor.downloader.activity.SettingsActivity;
import com.dalmetor.downloader.adapter.DownloadProgressAdapter;
import com.dalmetor.downloader.beans.BooleanFlag;
import com.dalmetor.downloader.beans.VideoInfo;
import com.dalmetor.downloader.util.NetworkUtils;
import com.dalmetor.downloaderplay.R;
import com.dalmetor.network.util.Logger;
import com.dalmetor.network.util.PreferenceCache;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadProgressFragment extends BaseFragment implements View.OnClickListener, DownloadProgressAdapter
        .OnProgressActionListener, DownloadingContract.View2 {

    private static final String TAG = DownloadProgressFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private View emptyLayout;
    private ImageView adImage;
    /**
     * Tip banner that the presenter shows and hides through showWifiTip and hideWifiTip, and that
     * refresh also hides; tapping it runs onWifiTipClick.
     */
    private ConstraintLayout cl_wifi_layout;
    private View loadingLayout;

    private DownloadProgressAdapter adapter;
    /**
     * Non-null exactly while the receiver is registered, so registerWifiReceiver and
     * unregisterWifiReceiver use null as the "not registered" marker.
     */
    private WifiChangeReceiver wifiChangeReceiver;
    /**
     * Assigned in onCreate, before any view or receiver callback can run, so those callbacks use
     * it without a null check.
     */
    private DownloadTaskPresenter presenter;
    private LinearLayout adRootLayout;

    public DownloadProgressFragment() {
    }

    public static BaseFragment newInstance() {
        return new DownloadProgressFragment();
    }

    // Registers for events and creates the presenter.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(TAG, "onCreate");
        EventBus.getDefault().register(this);
        presenter = new DownloadTaskPresenter(this);
        if (presenter != null) {
            presenter.prepare();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_download_progress, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    // Sets up the list and starts loading the tasks.
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When the fragment is not attached, no adapter is created and loadTasks is not called, so
        // a later presenter callback that touches adapter would find it null.
        if (isAdded()) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
            adapter = new DownloadProgressAdapter(getActivity());
            adapter.setListener(this);
            recyclerView.setAdapter(adapter);
            // All three overlays start hidden; what appears afterwards is decided only by the
            // presenter's callbacks.
            emptyLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            cl_wifi_layout.setVisibility(View.GONE);
            cl_wifi_layout.setOnClickListener(this);
            // Must stay after setAdapter, because showTaskList and setTaskList call adapter
            // directly and the presenter may answer this request.
            presenter.loadTasks();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver exists only while resumed, so connectivity changes during a pause do not
        // reach the presenter through it.
        registerWifiReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterWifiReceiver();
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        adImage = view.findViewById(R.id.ad_img);
        emptyLayout = view.findViewById(R.id.empty_layout);
        loadingLayout = view.findViewById(R.id.loading_vertical_layout);
        cl_wifi_layout = view.findViewById(R.id.cl_wifi);
        adRootLayout = view.findViewById(R.id.llAdRoot);
        // Called after adRootLayout is looked up, so the ad is loaded into the container of the
        // view just inflated.
        loadAd("progress", adRootLayout);
    }

    // Unregisters from events and releases the presenter.
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterWifiReceiver();
        if (presenter != null) {
            presenter.release();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cl_wifi) {
            onWifiTipClick();
        }
    }

    private void onWifiTipClick() {
        // The default of true means only-Wi-Fi mode counts as on when the preference was never
        // written.
        boolean isOnlyWifi = PreferenceCache.getInstance().getBoolean("com.dalmetor.downloaderplay.key_is_only_wifi",
                true);
        // With no connection, the tip opens the Wi-Fi settings. On mobile data with only-Wi-Fi on,
        // it opens the app's settings screen. In any other case, such as being connected over
        // Wi-Fi, the click does nothing.
        if (!NetworkUtils.isNetworkConnected(MyApplication.getInstance())) {
            openWifiSettings();
        } else if (isOnlyWifi && NetworkUtils.isMobileConnected(MyApplication.getInstance())) {
            SettingsActivity.launch(getActivity());
        }
    }

    public void openWifiSettings() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // The intent is resolved against the application context's package manager, and the flag
        // starts the settings screen in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Returns quietly when no activity handles the Wi-Fi settings action; the catch below
        // covers a start that still fails.
        if (intent.resolveActivity(MyApplication.getInstance().getPackageManager()) == null) {
            return;
        }
        try {
            // Nothing is started or animated when getActivity() returns null.
            if (getActivity() == null) {
                return;
            }
            getActivity().startActivity(intent);
            // This must follow startActivity, because the pending transition applies to the
            // activity just started.
            getActivity().overridePendingTransition(R.anim.dialog_bottom_in, R.anim.activity_keep_still);
        } catch (ActivityNotFoundException e) {
        }
    }

    @Override
    public boolean isViewActive() {
        // True as soon as the fragment is attached, which can be before onViewCreated has found
        // the views.
        return isAdded();
    }

    @Override
    public void showTaskList(List<VideoInfo> tasks) {
        // Unlike setTaskList, this notifies the adapter and clears the empty and loading layouts,
        // so the screen shows the new items at once.
        adapter.setItems(tasks);
        adapter.notifyDataSetChanged();
        emptyLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void setTaskList(List<VideoInfo> tasks) {
        // Only swaps the data; the rows on screen stay as they are until a later notify call.
        adapter.setItems(tasks);
    }

    @Override
    public void showEmpty() {
        emptyLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadComplete() {
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onItemChanged(final int index, final VideoInfo task) {
        // Rows that are off screen have no holder, so the result is null and the instanceof check
        // skips them; only visible rows are rebound in place.
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(index);
        if (viewHolder instanceof DownloadProgressAdapter.ViewHolder) {
            ((DownloadProgressAdapter.ViewHolder) viewHolder).bind(task,
                    index);
        }
    }

    @Override
    public void onItemRemoved(int position, int size) {
        // notifyItemRangeChanged rebinds rows from position on, with size as the count, because
        // bind takes the index. For example, position 2 with size 3 rebinds rows 2 to 4 after the
        // shift.
        adapter.notifyItemRemoved(position);
        adapter.notifyItemRangeChanged(position, size);
    }

    @Override
    public void onItemInserted(int index) {
        Logger.error("subscribe notifyItemInserted--------------" + index);
        // A full refresh is used rather than notifyItemInserted(index); index is only logged.
        adapter.notifyDataSetChanged();
        emptyLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void showWifiTip() {
        cl_wifi_layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideWifiTip() {
        cl_wifi_layout.setVisibility(View.GONE);
    }

    @Override
    public void showLinkExpired() {

        // Uses the application context, so the toast does not depend on the fragment being
        // attached.
        Toast.makeText(MyApplication.getInstance(), R.string.download_progress_link_expired, Toast
                .LENGTH_SHORT).show();
    }

    @Override
    public void onThumbnailUpdated(VideoInfo task, int index) {
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(index);
        if (viewHolder instanceof DownloadProgressAdapter.ViewHolder) {
            ((DownloadProgressAdapter.ViewHolder) viewHolder).setThumbnail(task.getThumbnail());
        }
    }

    @Override
    public void onDeleteClick(final VideoInfo task, final int index) {
        // No dialog is built when getActivity() returns null, so the task stays undeleted.
        if (getActivity() == null) {
            return;
        }
        // The cancel listener is empty, so that button only dismisses the dialog.
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity()).setMessage(R.string.download_progress_delete_dialog_message)
                .setNegativeButton(android.R
                .string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setPositiveButton(R.string.download_progress_delete_dialog_ok, new DialogInterface.OnClickListener
                () {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The index is the one captured when the dialog opened; the list may have changed
                // before OK is pressed.
                presenter.deleteTask(task, index);
            }
        });
        adb.show();
    }

    @Override
    public void onControlClick(VideoInfo taskItem, int index) {
        // A toast is shown only for statuses -1, 1, -2 and -4. toggleTask is called whatever the
        // status is.
        if (taskItem.getStatus() == FileDownloadStatus.error || taskItem.getStatus() == FileDownloadStatus.pending || taskItem.getStatus() == FileDownloadStatus.paused || taskItem
                .getStatus() == FileDownloadStatus.warn) {
            Toast.makeText(MyApplication.getInstance(), R.string.start_downloading, Toast.LENGTH_SHORT)
                    .show();
        }
        presenter.toggleTask(taskItem, index);
    }

    @Override
    public void onBrowseClick(VideoInfo task, int index) {
        presenter.browseTask(task, index);
    }

    private void registerWifiReceiver() {
        // Prevents a second registration of the receiver while one is already registered.
        if (wifiChangeReceiver == null) {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            wifiChangeReceiver = new WifiChangeReceiver();
            // The receiver is registered on the application context, which outlives the fragment,
            // so it is unregistered in onPause and again, if still set, in onDestroy.
            MyApplication.getInstance().registerReceiver(wifiChangeReceiver, filter);
        }
    }

    private void unregisterWifiReceiver() {
        // Both onPause() and onDestroy() call this. Clearing the field makes the second call a no-op instead of
        // unregistering twice.
        if (wifiChangeReceiver != null) {
            MyApplication.getInstance().unregisterReceiver(wifiChangeReceiver);
            wifiChangeReceiver = null;
        }
    }

    private class WifiChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Returns early on null input or any other action, so only connectivity changes reach
            // the presenter.
            if (context == null || intent == null) {
                return;
            }
            if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                return;
            }
            presenter.onNetworkChanged();
        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the presenter may update views
     * directly from here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWifiEvent(BooleanFlag event) {
        Logger.info(TAG, "onOnlyWifiEvent: isOnlyWifi=" + event.isEnabled());
        presenter.onNetworkChanged();
    }

    @Override
    public void refresh() {
        // Only hides the tip; a later onNetworkChanged may cause the presenter to show it again.
        hideWifiTip();
    }

    @Override
    protected String getPageName() {
        return "DownloadProgressFragment";
    }
}
