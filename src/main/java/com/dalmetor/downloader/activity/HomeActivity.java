/*
 * Runs the main screen, which combines a tabbed browser with download pages: a bottom navigation
 * switches between the current browser tab's WebFragment and three fixed fragments (progress,
 * finished, mine), a left drawer lists tabs and a right drawer lists bookmarks. onCreate reads any
 * launch URI, builds views, then loads tabs and bookmarks from the database on an IO thread; only
 * when that result reaches the main thread does setupTabs build tabAdapter and show a tab, so
 * tabAdapter and currentTab stay null until then. Fragments are added once and afterwards only
 * hidden or shown. Download callbacks fill two id sets that drive the progress and finished
 * badges, and EventBus events route URLs and finished downloads into the current tab's fragment.
 */
package com.dalmetor.downloader.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.dalmetor.downloader.adapter.HistoryAdapter;
import com.dalmetor.downloader.adapter.PageTabAdapter;
import com.dalmetor.downloader.beans.DownloadInfoList;
import com.dalmetor.downloader.beans.SafeString;
import com.dalmetor.downloader.beans.TabInfo;
import com.dalmetor.downloader.beans.VideoItem;
import com.dalmetor.downloader.db.AppDatabase;
import com.dalmetor.downloader.db.DbAccess;
import com.dalmetor.downloader.firebase.AnalyticsLogger;
import com.dalmetor.downloader.ui.BaseFragment;
import com.dalmetor.downloader.ui.DownloadFinishFragment;
import com.dalmetor.downloader.ui.DownloadProgressFragment;
import com.dalmetor.downloader.ui.MineFragment;
import com.dalmetor.downloader.ui.WebFragment;
import com.dalmetor.downloader.util.ActivityHelper;
import com.dalmetor.downloader.util.AppExecutors;
import com.dalmetor.downloader.util.ClipboardUtil;
import com.dalmetor.downloader.util.DownloadManager;
import com.dalmetor.downloader.util.ShareUtils;
import com.dalmetor.downloader.views.BottomNavigationViewEx;
import com.dalmetor.network.util.Logger;
import com.dalmetor.downloaderplay.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

public class HomeActivity extends BaseActivity implements HistoryAdapter.OnHistoryActionListener, WebFragment.WebFragmentListener {

    private static final String TAG = HomeActivity.class.getSimpleName();

    private DrawerLayout drawerLayout; // 滑动抽屉
    private RecyclerView tabList, bookmarkList; //左边tabbar  右边收藏
    private ImageView homeButton, addButton; //tabbar下的切换按钮
    private HistoryAdapter bookmarkAdapter;//收藏适配器
    private PageTabAdapter tabAdapter; //切换tabbar适配器
    /**
     * Keys match switchPage's moduleId and currentPage: 0 is the current tab's WebFragment
     * (replaced on every switchTab), 1 progress, 2 finished, 3 mine.
     */
    private Map<Integer, BaseFragment> fragments = new HashMap<>();
    /**
     * One WebFragment per tab, keyed by TabInfo uuid; created lazily in switchTab and dropped in
     * removeTab.
     */
    private Map<String, WebFragment> tabFragments = new HashMap<>();
    /**
     * Replaced wholesale by loadData on the IO thread; its order matches tabAdapter positions and
     * selectedTabIndex.
     */
    private List<TabInfo> tabs = new ArrayList<>();
    /**
     * addTab creates no tab once this many exist and only toggles the drawer.
     */
    private final int MAX_TABS = 10;
    private List<VideoItem> bookmarks = new ArrayList<>(); //收藏集合
    private List<VideoItem> recentBookmarks = new ArrayList<>(); //最近收藏
    private CompositeDisposable disposables = new CompositeDisposable(); //RxJava订阅管理
    private BottomNavigationViewEx bottomNavigation; //底部导航栏 tab progress  finished  me
    private final int MAX_RECENT = 4; // 最近收藏个数
    private String launchUrl; //外部启动连接进来
    private TabInfo currentTab; //当前tab
    /**
     * -1 means nothing shown yet, which tells switchPage there is no previous fragment to hide.
     */
    private int currentPage = -1; // 当前显示界面
    private int selectedTabIndex = 0; // 当前选中的tab
    private Badge progressBadge, finishedBadge; // 进度角标 下载完成角标
    /**
     * Badge numbers are set sizes, so repeated callbacks for the same task id do not raise the
     * count.
     */
    private HashSet<Integer> progressTaskIds = new HashSet<>(), //保存集合  进度
                finishedTaskIds = new HashSet<>(); //保存集合 下载完成


    /**
     * Sorts each status change into the two sets: running or warn adds to progress, completed
     * moves the id to finished, and any other status only removes it from progress. Example: task
     * 7 runs, then completes while page 1 is shown: progress {7} becomes {}, finished becomes {7},
     * finished badge 1.
     */
    private DownloadManager.DownloadListener downloadListener = new DownloadManager.DownloadListener(){
        @Override
        public void onTaskChanged(BaseDownloadTask task) {
            Logger.info(TAG, "update task: id="+ task.getId()+ ", status="+ task.getStatus());
            if ( FileDownloadStatus.isIng(task.getStatus()) ||  task.getStatus() == FileDownloadStatus.warn){
                progressTaskIds.add(task.getId()); //添加任务
                progressBadge.setBadgeNumber(progressTaskIds.size()); //设置任务数量
            } else if (task.getStatus() == FileDownloadStatus.completed){  //下载完成
                finishedTaskIds.add(task.getId()); //添加下载完成任务
                progressTaskIds.remove(task.getId()); //移除任务
                progressBadge.setBadgeNumber(progressTaskIds.size()); // 任务数量设置
                // While the finished page is visible the new completion is treated as already
                // seen, so the set empties and the badge shows 0.
                if ( currentPage == 2){   //判断当前是否是显示的下载完成
                    finishedTaskIds.clear(); //清除下载完成
                }
                finishedBadge.setBadgeNumber(currentPage == 2 ? 0 : finishedTaskIds.size());
            } else {
                progressTaskIds.remove(task.getId());
                progressBadge.setBadgeNumber(progressTaskIds.size());
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // parseIntent must run before loadData because setupTabs reads launchUrl; the listener is
        // registered after initViews because its callbacks write to the badges created there.
        parseIntent();
        initViews();
        loadData();
        DownloadManager.getInstance().addListener(downloadListener);
        EventBus.getDefault().register(this);
        logEvent("home");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        DownloadManager.getInstance().removeListener(downloadListener);
        // Disposing stops the pending loadData subscription, so setupTabs is not called after the
        // activity is gone.
        if (disposables != null) {
            disposables.dispose(); //取消监听
        }
    }

    /**
     * 解析外部Intent
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        Uri data = intent.getData();
        if (data != null) {
            // Only stored here; it is loaded into the current tab once setupTabs has shown one.
            launchUrl = data.toString();
        }
    }

    /**
     * 初始化view
     */
    private void initViews() {
        bottomNavigation = findViewById(R.id.navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(navListener);
        // Indexes 1 and 2 are the bottom navigation positions of the progress and finished items.
        progressBadge = createBadge(1, false);
        finishedBadge = createBadge(2, true);
        drawerLayout = findViewById(R.id.drawer_layout);
        tabList = findViewById(R.id.rvTabList);
        homeButton = findViewById(R.id.drawer_img_home);
        addButton = findViewById(R.id.drawer_img_add);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent("home_slide_home");
                resetCurrentTab();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent("home_slide_add");
                addTab();
            }
        });

        bookmarkList = findViewById(R.id.booklist);

    }

    /**
     * index is the bottom navigation item position. Only the finished badge (index 2, clearOnTap)
     * empties finishedTaskIds, on drag state STATE_SUCCEED, so its count restarts at one.
     */
    private Badge createBadge(final int index, final boolean clearOnTap){
        Badge view = new QBadgeView(this)
                .setGravityOffset(20.0F, 2.0F, true)
                .bindTarget(bottomNavigation.getBottomNavigationItemView(index)); //设置显示的位置
        if (clearOnTap){
            view.setOnDragStateChangedListener(new Badge.OnDragStateChangedListener() {   // 拖拽监听
                @Override
                public void onDragStateChanged(int dragState, Badge badge, View targetView) {
                    if (STATE_SUCCEED == dragState && index == 2){
                        finishedTaskIds.clear();
                    }
                }
            });
        }
        return view;
    }

    /**
     * 添加一个新的Tab
     */
    private void addTab(){
        // At the limit no tab is made; the drawer toggles, closing it when the add button was
        // pressed inside it.
        if (tabs.size() >= MAX_TABS){
            toggleDrawer();
            return;
        }
        TabInfo tabInfo = new TabInfo();
        tabInfo.setTitle(getString(R.string.home_page)); //首页
        tabInfo.setSelected(true); // 选中
        // The very first tab, made from setupTabs when the database is empty, leaves the drawer
        // alone; later adds come from the drawer and close it.
        if (tabs.size() > 0){
            toggleDrawer();
        }
        //对原有数据的未选中   新加的选中 等设置然后刷新  notifyDataSetChanged
        tabs.add(tabInfo);
        // switchTab sets currentTab before selectTab moves the selection mark to the new last
        // position. For the first tab both indexes are 0, selectTab returns early without
        // notifying, which is why setupTabs calls notifyDataSetChanged after addTab.
        switchTab(tabInfo);
        selectTab(selectedTabIndex, tabs.size() - 1);

        // 保存到数据库
        saveTab(tabInfo);
    }

    /**
     * 重置Tab 只展示首页
     */
    private void resetCurrentTab(){
        // currentTab is read without a null check, so this needs setupTabs to have shown a tab; if
        // the page has not loaded, only the drawer toggles.
        toggleDrawer();
        WebFragment fragment = tabFragments.get(currentTab.getUuid());
        if (fragment != null && fragment.isPageLoaded()){
            fragment.showHome();
            currentTab.setTitle(getString(R.string.home_page));
            currentTab.setUrl("");
            currentTab.setIconUrl("");
            tabAdapter.notifyItemChanged(selectedTabIndex);
            // 保存到数据库
            AppExecutors.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    AppDatabase.getInstance().tabDao().update(currentTab);
                }
            });
        }
    }

    /**
     * 保存Tab到数据库
     * @param tab
     */
    private void saveTab(final TabInfo tab){
        // The insert runs on an AppExecutors thread; the tab is already in tabs and shown before
        // it lands.
        AppExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                DbAccess.insertTab(tab);
            }
        });
    }
    /**
     * 展开/收起左边抽屉
     */
    private void toggleDrawer() {
        // Closes whichever drawer is open, checking the left first; only when none is open does it
        // open the left one, so it never opens the right drawer.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (drawerLayout.isDrawerOpen(Gravity.END)){
            drawerLayout.closeDrawer(Gravity.END);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * 通过RxJava加载数据 然后在 数据加载完成 开始 设置Tab
     */
    @SuppressLint("CheckResult")
    private void loadData() {
        // 加载除WebFragment之外的所有fragment
        fragments.put(1, DownloadProgressFragment.newInstance());
        // Slots 1 to 3 are filled once here; slot 0 is filled by switchTab.
        fragments.put(2, DownloadFinishFragment.newInstance());
        fragments.put(3, MineFragment.newInstance());
        disposables.add(Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // Runs on an IO thread and reassigns the fields; the main thread reads them in
                // setupTabs after observeOn. The emitted string only signals completion.
                tabs = DbAccess.getAllTabs();
                bookmarks = AppDatabase.getInstance().bookMarkDao().getAllBookMarks();
                // Also runs on the IO thread, rebuilding recentBookmarks in place.
                refreshRecentBookmarks();
                emitter.onNext("next");
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        onDataLoaded((String)o);
                    }

                    public void onDataLoaded(String strValue){
                        setupTabs();
                    }
                }));
    }

    /**
     * 初始化tab
     */
    private void setupTabs(){
        if (tabs == null){
            tabs = new ArrayList<>();
        }
        // The adapter holds the same tabs list, so later add and remove calls on tabs appear after
        // each notify call.
        tabAdapter = new PageTabAdapter(this, tabs);
        tabList.setLayoutManager(new LinearLayoutManager(this));
        tabAdapter.setListener(new PageTabAdapter.OnTabClickListener() {
            @Override
            public void onTabClick(TabInfo tab, int index) {
                AnalyticsLogger.logEvent("tablist_click");
                switchTab(tab);
                toggleDrawer();
                selectTab(selectedTabIndex, index);
            }

            @Override
            public void onTabClose(TabInfo tab, int index) {
                AnalyticsLogger.logEvent("tablist_delet");
                removeTab(tab, index);
            }
        });
        // An empty database yields one fresh saved tab; otherwise the first stored tab is shown,
        // matching selectedTabIndex's starting value of 0.
        if (tabs.size() == 0){
            addTab();
            tabAdapter.notifyDataSetChanged();
        } else {
            TabInfo tab = tabs.get(0);
            tab.setSelected(true);
            switchTab(tab); //则默认显示第一个
        }
        tabList.setAdapter(tabAdapter);
        // Runs after switchTab so the current tab has a WebFragment to receive the URL.
        if (!TextUtils.isEmpty(launchUrl)){
            loadPendingUrl();
        }

        bookmarkList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Shares the bookmarks list; onBookmarkAdded and the delete action change that list and
        // then notify.
        bookmarkAdapter = new HistoryAdapter(this, bookmarks);
        bookmarkList.setAdapter(bookmarkAdapter);
        bookmarkAdapter.setListener(this);
    }

    /**
     * 处理外部链接进来的Url
     */
    private void loadPendingUrl(){
        // Forces the add queued by switchTab to run now, so the WebFragment is attached before
        // loadInput.
        getSupportFragmentManager().executePendingTransactions();
        tabFragments.get(currentTab.getUuid()).loadInput(launchUrl);
    }

    /**
     * 删除一个TAb
     * @param tab
     * @param position
     */
    private void removeTab(final TabInfo tab, int position){
        WebFragment fragment = tabFragments.get(tab.getUuid());
        // The last tab is never removed; its fragment just shows home and nothing is deleted from
        // the database.
        if (tabs.size() == 1){
            if (fragment != null){
                fragment.showHome();
            }
            return;
        }
        tabs.remove(position);
        tabFragments.remove(tab.getUuid());
        if (fragment != null){
            getSupportFragmentManager().beginTransaction().remove(fragment).commit(); //删除当前的fragment
        }
        // Example: the selected tab at 2 closes, index becomes 1 and tabs[1] is shown; closing
        // index 0 while selected clamps to 0. selectTab gets -1 because the old entry is already
        // removed from tabs.
        if (position == selectedTabIndex){
            selectedTabIndex--;
            if (selectedTabIndex < 0){
                selectedTabIndex = 0;
            }
            toggleDrawer();
            switchTab(tabs.get(selectedTabIndex));
            selectTab(-1, selectedTabIndex);
        } else {
            // 不选中的Tab 直接删除不切换
            if ( selectedTabIndex > position){ // 删除了 当前选中的 前面 其他位置则只更新角标
                selectedTabIndex--;
                if (selectedTabIndex < 0){
                    selectedTabIndex = 0;
                }
            }
            if (currentTab == null){
                return;
            }
            fragment = tabFragments.get(currentTab.getUuid());
            if (fragment != null){ // 更新数量角标
                fragment.setTabCount(tabs.size());
            }
            tabAdapter.notifyDataSetChanged();
        }

        // 保存到数据库
        AppExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Reached only when a tab was really removed, on an AppExecutors thread.
                AppDatabase.getInstance().tabDao().delete(tab);
            }
        });

    }

    private void closeLeftDrawer(){
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * The left drawer is closed first so both drawers are not open together.
     */
    private void openRightDrawer(){
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
        drawerLayout.openDrawer(Gravity.END);
    }

    /**
     * 获取Tab数量
     * @return
     */
    public int getTabCount(){
        return tabs.size();
    }

    /**
     * Returns the live list, not a copy; refreshRecentBookmarks rebuilds it in place, so holders
     * see each refresh.
     */
    public List<VideoItem> getRecentBookmarks(){
        return recentBookmarks;
    }

    /**
     * 切换Tab
     * @param tab
     */
    private void switchTab(TabInfo tab) {
        String uuid = tab.getUuid();
        ActivityHelper.hideKeyboard(this);
        // Compares by object identity; the keyboard is hidden even when no switch happens.
        if (currentTab == tab) {
            // 当选中的tab是当前tab的时候 则不切换
            return;
        }

        WebFragment fragment = tabFragments.get(tab.getUuid());
        if (fragment == null) {
            fragment = WebFragment.newInstance(tab);
            tabFragments.put(tab.getUuid(), fragment);
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Checking the tag as well avoids adding a second fragment when one is already registered
        // under this uuid.
        if (!fragment.isAdded() && getSupportFragmentManager().findFragmentByTag(uuid) == null){
            ft.add(R.id.container, fragment, uuid); // 添加
        }
        WebFragment lastFragment = null;
        if (currentTab != null){
            lastFragment = tabFragments.get(currentTab.getUuid());
        }
        if (currentTab != null && lastFragment != null){ //隐藏上一个tab
            ft.hide(lastFragment);
        }

        ft.show(fragment); // 显示当前tab
        // Allows committing after the activity's state is saved, at the cost of losing this
        // transaction if that state is restored.
        ft.commitAllowingStateLoss();
        // Setting page 0 and slot 0 lets switchPage and onBackPressed find this tab's fragment.
        currentPage = 0;
        currentTab = tab; //当前tab指向当前点击的
        fragments.put(0, fragment); //重新设置当前fragment
    }

    /**
     * 切换当前展示页，tab界面 进度界面 完成界面 我的界面
     * @param moduleId
     */
    private void switchPage(int moduleId) {
        ActivityHelper.hideKeyboard(this);
        // Fixed pages use tags such as "fragment1"; the tab page uses the uuid so it matches the
        // tag given in switchTab.
        String  tag = "fragment" + moduleId;
        if (moduleId == 0) { //tab界面
            if (currentTab != null) { // 设置界面自己的标签
                tag = currentTab.getUuid();
            }
            // Drawer swipe gestures work only on the tab page; other pages keep the drawers locked
            // closed.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED); //是否允许手势关闭
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        // Tapping the tab item while already on the tab page toggles the drawer instead of
        // switching.
        if (currentPage == moduleId) {
            if (moduleId == 0){
                toggleDrawer();
            }
            return;
        }
        closeLeftDrawer();
        // For moduleId 0 this is the fragment last set by switchTab, so a tab must have been shown
        // first.
        Fragment fragment = fragments.get(moduleId);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (!fragment.isAdded() && getSupportFragmentManager().findFragmentByTag(tag) == null) {
            ft.add(R.id.container, fragment, tag);
        }
        if ( currentPage != -1){
            ft.hide(fragments.get(currentPage)); //隐藏其他的
        }
        ft.show(fragments.get(moduleId));
        currentPage = moduleId; // 设置当前界面
        ft.commitAllowingStateLoss();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebEvent(SafeString safeString) {
        // Called by EventBus on the main thread and directly from bookmark actions; the URL is
        // dropped when no tab is shown yet.
        if (currentTab == null || currentTab.getUuid() == null){
            return;
        }
        WebFragment fragment = tabFragments.get(currentTab.getUuid()); //获取当前界面的webfragment
        if (fragment != null) {
            fragment.loadInput(safeString.getValue()); // 传递url到fragment 然后在fragment对url进行加载
            if (currentPage != 0) { // 再显示tab页面
                // Selecting the item fires navListener, which runs switchPage(0).
                bottomNavigation.setSelectedItemId(R.id.navigation_tab);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadedEvent(DownloadInfoList infoList){
        if (currentTab == null || currentTab.getUuid() == null){
            return;
        }
        WebFragment fragment = tabFragments.get(currentTab.getUuid()); //获取当前界面的webfragment
        if (fragment != null) {
            fragment.removeDownloads(infoList.getInfos());
        }
    }

    /**
     * Example: six bookmarks (indexes 0 to 5) and MAX_RECENT 4 give indexes 5, 4, 3, 2, newest
     * first; three bookmarks give all three in reverse.
     */
    private void refreshRecentBookmarks(){
        recentBookmarks.clear();
        //如果大于最大记录数，则倒序取最后的4个记录
        if (bookmarks.size() > MAX_RECENT){
            for (int i = bookmarks.size() - 1; i > (bookmarks.size() - 1 - MAX_RECENT); i--){
                recentBookmarks.add(bookmarks.get(i));
            }
        } else { //如果小于记录数，则把所有收藏的进行倒序展示
            recentBookmarks.addAll(bookmarks);
            Collections.reverse(recentBookmarks);
        }
    }


    private void selectTab(int oldIndex, int newIndex){
        // Equal indexes return without notifying the adapter; an oldIndex below 0 means the old
        // entry no longer exists.
        if (newIndex == oldIndex){
            return;
        }
        if ( oldIndex < 0){ //没有之前的tab，只选中新tab
            tabs.get(newIndex).setSelected(true);
        } else {
            tabs.get(oldIndex).setSelected(false);
            tabs.get(newIndex).setSelected(true);
        }
        selectedTabIndex = newIndex;
        tabAdapter.notifyDataSetChanged();
    }



    @Override
    public void onBackPressed() {
        // 收起抽屉
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
            return;
        }
        // 如果在其他页面，先回到首页
        if (currentPage != 0){
            bottomNavigation.setSelectedItemId(R.id.navigation_tab);
            return;
        }
        // 判断当前Fragment是否通知要拦截返回键逻辑
        BaseFragment fragment = fragments.get(currentPage);
        if (fragment != null){
            if (fragment.interceptBackPress()){
                // 如果要拦截掉返回键
                return;
            }
        }
        if (interceptExit())
            return;
        if (!handleBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void finishActivity() {
        super.finishActivity();
        finish();
    }

    private long lastBackTime = 0;

    /**
     * 双击返回键退出app
     * @return
     */
    private boolean handleBackPress(){
        // Example: the first press sets lastBackTime, shows the toast and consumes the event; a
        // second press within 3000 ms returns false so super.onBackPressed runs. Math.abs keeps a
        // clock that moved backwards inside the window.
        long curr = System.currentTimeMillis();
        long backTime = curr - lastBackTime;
        long duration = 3000;
        if (Math.abs(backTime) < duration){
            return false;
        }
        lastBackTime = curr;
        Toast.makeText(this, R.string.exit_toast, Toast.LENGTH_LONG).show();
        return true;
    }
    /******************************************************************************
     * 响应WebFragment的事件
     ******************************************************************************/
    @Override
    public void onNavigate(int action) {
        // 1001 toggles the drawer (opening the left one when none is open); 1002 opens the right
        // one.
        if (action == 1001){
            toggleDrawer();
        } else if (action == 1002){
            openRightDrawer();
        }
    }


    @Override
    public void onHistoryChanged() {
        // Redraws only the selected tab's row.
        tabAdapter.notifyItemChanged(selectedTabIndex);
    }


    @Override
    public void onBookmarkAdded(VideoItem history) {
        // Appended at the end, so the refresh below places it first in recentBookmarks.
        bookmarks.add(history);
        bookmarkAdapter.notifyDataSetChanged();
        refreshRecentBookmarks();
        Toast.makeText(this, getResources().getString(R.string.bookmark_success), Toast.LENGTH_SHORT).show();
    }
    /******************************************************************************
     * 收藏项操作
     ******************************************************************************/
    @Override
    public void onMenuItemSelected(int menuId, int position) {
        // 当前收藏列表为空的话直接返回
        if (bookmarks == null)
            return;
        // position indexes the bookmarks list shared with bookmarkAdapter.
        final VideoItem bookmark = bookmarks.get(position);
        switch (menuId){
            case R.id.book_copy:  //复制
                AnalyticsLogger.logEvent("bookmark_copy");
                ClipboardUtil.copyToClipboard(this, bookmark.getUrl());
                Toast.makeText(this, getResources().getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
                break;
            case R.id.book_share: // 分享
                AnalyticsLogger.logEvent("bookmark_share");
                String content = bookmark.getTitle() + "\n" + bookmark.getUrl();
                ShareUtils.shareText(this, getString(R.string.share_title), content);
                break;
            case R.id.book_delete: //删除
                AnalyticsLogger.logEvent("bookmark_delete");
                // Removes by object, then the recent list, the adapter and the current tab's
                // bookmark view are refreshed before the database delete runs on an AppExecutors
                // thread.
                bookmarks.remove(bookmark);
                refreshRecentBookmarks();
                bookmarkAdapter.notifyDataSetChanged();
                if (currentTab != null) { //刷新历史
                    WebFragment fragment = tabFragments.get(currentTab.getUuid());
                    if (fragment != null) {
                        fragment.refreshBookmarks();
                    }
                }
                // 从数据库删除
                AppExecutors.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        AppDatabase.getInstance().bookMarkDao().deleteBookMark(bookmark);
                    }
                });
                break;
            case R.id.book_web:  //网页
                AnalyticsLogger.logEvent("bookmark_jump");
                onWebEvent(new SafeString(bookmark.getUrl()));
                toggleDrawer();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        // Follows the same path as the book_web menu action: the bookmark's URL goes to the
        // current tab and the drawer toggles.
        final VideoItem bookmark = bookmarks.get(position);
        AnalyticsLogger.logEvent("bookmark_jump");
        onWebEvent(new SafeString(bookmark.getUrl()));
        toggleDrawer();
    }

    private BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // Returning true shows the tapped item as selected; opening the finished page also
            // empties its id set and zeroes its badge.
            switch (item.getItemId()) {
                case R.id.navigation_tab:
                    AnalyticsLogger.logEvent("home_tab");
                    switchPage(0);
                    return true;
                case R.id.navigation_progress:
                    AnalyticsLogger.logEvent("home_progress");
                    switchPage(1);
                    return true;
                case R.id.navigation_finished:
                    AnalyticsLogger.logEvent("home_finish");
                    finishedTaskIds.clear();
                    finishedBadge.setBadgeNumber(0);
                    switchPage(2);
                    return true;
                case R.id.navigation_setting:
                    AnalyticsLogger.logEvent("home_mine");
                    switchPage(3);
                    return true;
            }
            return false;
        }
    };



    public static void start(Context context){
        // Starts the activity with no data URI, so no launchUrl is loaded.
        Intent i = new Intent(context, HomeActivity.class);
        context.startActivity(i);
    }


    @Override
    public String getPageName() {
        return TAG;
    }

    @Override
    public boolean isTopLevel() {
        return true;
    }
}
