/*
 * Lists browsing history. On create it reads history records on an IO thread, then hands them to
 * FootedHistoryAdapter on the main thread; when none come back it shows an empty view. The adapter
 * calls back here for row taps and for the row menu: copy, share, delete or reopen. Reopening
 * posts the page URL on the EventBus as a SafeString and closes the screen. A touch listener and a
 * scroll listener together track whether the last gesture was an upward swipe that stopped at the
 * bottom row. The query subscription is held in a CompositeDisposable that onDestroy disposes.
 */
package com.dalmetor.downloader.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalmetor.downloader.adapter.FootedHistoryAdapter;
import com.dalmetor.downloader.beans.SafeString;
import com.dalmetor.downloader.beans.VideoSource;
import com.dalmetor.downloader.db.AppDatabase;
import com.dalmetor.downloader.util.AppExecutors;
import com.dalmetor.downloader.util.ClipboardUtil;
import com.dalmetor.downloader.util.ShareUtils;
import com.dalmetor.downloaderplay.R;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends BaseActivity implements FootedHistoryAdapter.OnFootedHistoryListener{

    private RecyclerView recyclerView;
    private FootedHistoryAdapter adapter;
    private LinearLayout emptyView;
    private ProgressBar progressBar;
    private LinearLayoutManager layoutManager;

    /**
     * Last row index on screen. It is refreshed on every scroll callback and compared with the
     * item count when scrolling stops.
     */
    private int lastVisiblePosition;

    /**
     * Holds the history query subscription so onDestroy can dispose it.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Replaced by the list the query returns, and that same list is handed to the adapter. Menu
     * actions and row taps look items up in it by position.
     */
    private List<VideoSource> historyItems = new ArrayList<>();
    /**
     * Set by the touch listener each time the finger lifts, and read when scrolling settles.
     */
    private boolean swipedUp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_call);
        // Same action bar setup as BaseSettingActivity. It is repeated here because this screen
        // extends BaseActivity directly.
        setupActionBar();
        loadHistory();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(0.0f);
        }
    }

    private void loadHistory() {
        recyclerView = findViewById(R.id.history);
        emptyView = findViewById(R.id.ll_no_history);
        progressBar = findViewById(R.id.history_progress);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        /*
        执行数据库获取数据的阻塞操作，开启子线程处理，再重新发射一个数据，接收处理。
         */
        disposables.add(Observable.create(new ObservableOnSubscribe<List<VideoSource>>() {
            @Override
            public void subscribe(ObservableEmitter<List<VideoSource>> e) throws Exception {
                // Blocking database read. It runs on the io scheduler chosen by subscribeOn below,
                // and the result is delivered to the consumer on the main thread.
                List<VideoSource> sources = AppDatabase.getInstance().historyDao().getHistoryPage(0, 500);
                e.onNext(sources);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<VideoSource>>() {
                    @Override
                    public void accept(List<VideoSource> videoSources) throws Exception {
                        // The adapter is only created here, so it stays null until the query
                        // returns; the scroll listener checks for that.
                        historyItems = videoSources;
                        adapter = new FootedHistoryAdapter(HistoryActivity.this, historyItems);
                        adapter.setListener(HistoryActivity.this);
                        recyclerView.setAdapter(adapter);
                        progressBar.setVisibility(View.GONE);
                        // The progress bar hides in both cases. A null or empty result shows the
                        // empty view instead of refreshing the list.
                        if (historyItems == null || historyItems.size() <= 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }));

        // The listeners are attached at once, before the query has finished.
        setupScrollListener();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupScrollListener() {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            // Holds the y position from ACTION_DOWN, then the upward distance once the finger
            // lifts.
            private float offset = 0f;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        offset = motionEvent.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Screen y grows downward, so a finger moving up gives a positive offset.
                        // Down at 800 and up at 500 gives 300, which counts as a swipe up when it
                        // exceeds the touch slop.
                        offset = offset - motionEvent.getY();
                        if (offset > ViewConfiguration.get(HistoryActivity.this).getScaledTouchSlop()) {
                            swipedUp = true;
                        } else {
                            swipedUp = false;
                        }
                        break;
                }
                // Returning false leaves the event to the RecyclerView, so the list still scrolls.
                return false;
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checked when scrolling settles after an upward swipe, once the list has its
                // adapter. The last row is visible when lastVisiblePosition + 1 equals the item
                // count, for example position 19 of 20 items.
                if (swipedUp && adapter != null &&
                        newState == RecyclerView.SCROLL_STATE_IDLE &&
                        lastVisiblePosition + 1 == adapter.getItemCount()) {
                    switch (adapter.getFooterState()) {
                        default:
                            break;
                    }

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Respond to the action bar's Up/Home button
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onMenuItemSelected(int menuItemId, int position) {
        /*
         * 这边为了优化防止出现为空情况，先检查。
         */
        if (historyItems == null) return;

        // position comes from the adapter and indexes historyItems. The variable is final so the
        // delete runnable below can capture it.
        final VideoSource historyItem = historyItems.get(position);

        switch (menuItemId) {
            case R.id.history_copy:
                ClipboardUtil.copyToClipboard(this, historyItem.getPageUrl());
                Toast.makeText(this, getResources().getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
                break;
            case R.id.history_share:
                // The shared text is the title, a newline, then the page URL.
                final String text = historyItem.getTitle() + "\n" + historyItem.getPageUrl();
                ShareUtils.shareText(this, getString(R.string.share_title), text);
                break;
            case R.id.history_delete: {
                // The row leaves the list on screen first. The database row is then deleted on an
                // AppExecutors thread, so the main thread does not wait on the database.
                historyItems.remove(historyItem);
                adapter.notifyDataSetChanged();
                // 在后台线程删除数据库记录
                AppExecutors.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        AppDatabase.getInstance().historyDao().deleteHistory(historyItem);
                    }
                });
                break;
            }
            case R.id.history_web:
                // Any EventBus subscriber to SafeString receives the page URL, and this screen
                // then closes.
                EventBus.getDefault().post(new SafeString(historyItem.getPageUrl()));
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        // Does the same as history_web: posts the page URL and closes.
        VideoSource historyItem = historyItems.get(position);
        EventBus.getDefault().post(new SafeString(historyItem.getPageUrl()));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clear subscription preventing leaking context if somewhere is blocked query.
        if (disposables != null) disposables.dispose();
    }

    @Override
    public String getPageName() {
        return "HistoryActivity";
    }
}
