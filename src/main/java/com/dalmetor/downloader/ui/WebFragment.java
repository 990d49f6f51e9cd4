/*
 * Runs one browser tab: an embedded web view driven by a URL/search box, plus a home grid of
 * bookmarks and remote-configured hot words shown while the tab has no URL. Input goes through
 * loadInput into the web view; the web view's clients update the progress bar, the address box and
 * tabInfo, and recordVisit stores the tab and a history row. Each request reported to
 * shouldInterceptRequest goes through sniffUrl, which probes the resource's size on an IO thread,
 * adds a DownloadInfo to downloadInfoList, then sets the download button's animated or idle icon
 * on the main thread. A new page title clears that list and the sniffed-name set, so results are
 * per page. Vertical swipes on the web view hide or show the toolbar with a height animation,
 * guarded by the hiding/showing flags.
 */
package com.dalmetor.downloader.ui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.dalmetor.downloader.MyApplication;
import com.dalmetor.downloader.activity.GuideActivity;
import com.dalmetor.downloader.activity.HistoryActivity;
import com.dalmetor.downloader.activity.HomeActivity;
import com.dalmetor.downloader.activity.SettingsActivity;
import com.dalmetor.downloader.adapter.AutoTextAdapter;
import com.dalmetor.downloader.adapter.BookmarkAdapter;
import com.dalmetor.downloader.beans.DownloadInfo;
import com.dalmetor.downloader.beans.DownloadInfoHolder;
import com.dalmetor.downloader.beans.TabInfo;
import com.dalmetor.downloader.beans.VideoInfo;
import com.dalmetor.downloader.beans.VideoItem;
import com.dalmetor.downloader.beans.VideoSource;
import com.dalmetor.downloader.db.AppDatabase;
import com.dalmetor.downloader.db.DbAccess;
import com.dalmetor.downloader.dialog.NoDownloadDialog;
import com.dalmetor.downloader.dialog.YoutubeTipDialog;
import com.dalmetor.downloader.firebase.AnalyticsLogger;
import com.dalmetor.downloader.firebase.RemoteConfigHelper;
import com.dalmetor.downloader.util.ActivityHelper;
import com.dalmetor.downloader.util.AppExecutors;
import com.dalmetor.downloader.util.AppHelper;
import com.dalmetor.downloader.util.ClipboardUtil;
import com.dalmetor.downloader.util.PatternMatcher;
import com.dalmetor.downloader.util.ShareUtils;
import com.dalmetor.downloader.util.TopLevelDomains;
import com.dalmetor.downloader.util.UrlHelper;
import com.dalmetor.downloader.util.UrlUtils;
import com.dalmetor.downloader.views.AdvancedWebView;
import com.dalmetor.downloader.views.FlowLayout;
import com.dalmetor.downloaderplay.R;
import com.dalmetor.network.util.JsonUtils;
import com.dalmetor.network.util.Logger;
import com.dalmetor.network.util.PreferenceCache;

import io.reactivex.disposables.CompositeDisposable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Host-facing entry points are newInstance, loadInput, showHome, setTabCount, refreshBookmarks,
 * removeDownloads and showDownloadDialog; the rest is driven by lifecycle and web view callbacks.
 */
public class WebFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "WebFragment";

    /**
     * Built in code in initViews and added to the ll_webview container rather than inflated, so it
     * stays null until onCreateView runs; lifecycle methods check for null.
     */
    private AdvancedWebView webView;

    private Toolbar toolbar;

    /**
     * Measured lazily on the first hide, before the height is animated to zero; showToolbar
     * animates back to this cached value.
     */
    private int toolbarHeight;

    /**
     * Comes from the arguments written by newInstance; onResume and recordVisit read it without a
     * null check, so the fragment must be created through newInstance.
     */
    private TabInfo tabInfo;

    private RecyclerView recyclerView;

    private BookmarkAdapter bookmarkAdapter;

    private ProgressBar progressBar;

    private ImageView actionImage;

    private TextView tabCountView;

    private LinearLayout methodLayout;

    /**
     * Synchronized because sniff callables prepend to it on IO threads while the main thread reads
     * it, removes from it and hands it to the selection dialog; the newest find sits at index 0.
     */
    private List<DownloadInfo> downloadInfoList = Collections.synchronizedList(new ArrayList<DownloadInfo>());

    private SwipeRefreshLayout swipeRefresh;

    /**
     * Last path segments already queued for probing on the current page; Set.add returns false for
     * a repeat, so each segment name is probed at most once until the next title clears the set.
     */
    private Set<String> sniffedNames = Collections.synchronizedSet(new HashSet<String>());

    private ImageView downloadFab;

    private AutoTextAdapter searchAdapter;

    private RelativeLayout defaultLayout;

    private AutoCompleteTextView urlInput;

    private FlowLayout hotWordsFlow;

    private LinearLayout hotWordsLayout;

    private AnimationDrawable fabAnimation;

    /**
     * Set true by the first onPageFinished and never reset here, so onResume only restores the
     * saved URL or builds the home screen until a page has finished once.
     */
    private boolean pageLoaded = false;

    private CompositeDisposable disposables = new CompositeDisposable();

    private WebFragmentListener listener;

    private String pageTitle = "";

    /**
     * Page URL set in onPageStarted and recordVisit; sniffUrl reads it for the youtube check and
     * stores it as the page of each DownloadInfo, and share, copy and bookmark use it.
     */
    private String currentUrl = "";

    private MenuItem modeMenuItem;

    /**
     * Mirrors the "web_desktop_mode" preference; reread in every onCreateOptionsMenu and flipped
     * by the settings_mode item.
     */
    private boolean desktopMode = false;

    /**
     * Written by sniffUrl from currentUrl; showDownloadDialog checks it before the download list.
     */
    private boolean isYoutube;

    private NoDownloadDialog noDownloadDialog;

    private YoutubeTipDialog youtubeDialog;

    /**
     * Flips only in the 200 ms delayed runnables of hideToolbar and showToolbar, matching the
     * animator's duration.
     */
    private boolean toolbarVisible = true;

    private View toolbarHead;

    /**
     * The two in-progress flags are set at the start of a hide or show and cleared with
     * toolbarVisible, so gestures and progress updates in that 200 ms window do not start a second
     * animation.
     */
    private boolean hidingToolbar;

    private boolean showingToolbar;



    /**
     * Implemented by the host context; onNavigate receives 1001 from the tab-count view and 1002
     * from the bookmarks menu item.
     */
    public interface WebFragmentListener {

        void onBookmarkAdded(VideoItem item);

        void onNavigate(int pageId);

        void onHistoryChanged();
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves listener null, and every callback
        // site checks for that and skips the call.
        if (context instanceof WebFragmentListener) {
            listener = (WebFragmentListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(TAG, "onCreate");
        if (getArguments() != null) {
            // Same key that newInstance writes.
            tabInfo = (TabInfo) getArguments().getSerializable("tabinfo");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        // Lets onCreateOptionsMenu run for this fragment; initViews then installs the toolbar as
        // the action bar that receives the menu.
        setHasOptionsMenu(true);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
        // The saved tab URL decides the first screen: a URL is loaded through loadInput, while an
        // empty one builds the bookmark grid and hot words.
        String url = tabInfo.getUrl();
        if (!pageLoaded) {
            if (!TextUtils.isEmpty(url)) {
                loadInput(url);
            } else {
                initDefaults();
                loadHotWords();
            }
        }
        // The method banner exists only when the preference was false at view creation; it is
        // hidden here once the "download_method" preference has become true.
        if (methodLayout != null && methodLayout.getVisibility() == View.VISIBLE) {
            boolean isGuided = PreferenceCache.getInstance().getBoolean("download_method", false);
            if (isGuided) {
                methodLayout.setVisibility(View.GONE);
            }
        }
        Logger.info(TAG, "webfragment onresume");
    }



    private void loadHotWords() {
        // Returns when chips already exist, so repeated calls from onResume and showHome do not
        // add duplicates.
        if (hotWordsFlow != null && hotWordsFlow.getChildCount() > 0) {
            return;
        }
        // The remote value is parsed as a JSON array of strings; a null or empty result hides the
        // whole hot-words section.
        String json = RemoteConfigHelper.getString("search_hot");
        List<String> list = JsonUtils.fromJson(json, new TypeToken<List<String>>() {}.getType());
        if (list == null || list.size() == 0) {
            hotWordsLayout.setVisibility(View.GONE);
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            // Each word becomes a chip with 10 dp horizontal and 4 dp vertical padding and an 8 dp
            // margin on every side.
            final TextView wordView = new TextView(getActivity());
            wordView.setText(list.get(i));
            wordView.setTextSize(14);
            wordView.setGravity(Gravity.CENTER);
            wordView.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_text_color));
            wordView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.search_click));
            wordView.setPadding(com.qmuiteam.qmui.util.QMUIDisplayHelper.dp2px(getActivity(), 10),
                    com.qmuiteam.qmui.util.QMUIDisplayHelper.dp2px(getActivity(), 4),
                    com.qmuiteam.qmui.util.QMUIDisplayHelper.dp2px( getActivity(), 10),
                    com.qmuiteam.qmui.util.QMUIDisplayHelper.dp2px( getActivity(), 4));
            // A TextView that has not been added to a parent has no layout params yet, so
            // MarginLayoutParams with wrap_content size are created before the margins are set.
            ViewGroup.LayoutParams layoutParams = wordView.getLayoutParams();
            if (!(layoutParams instanceof ViewGroup.MarginLayoutParams)) {
                layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            ((ViewGroup.MarginLayoutParams) layoutParams)
                    .setMargins(com.qmuiteam.qmui.util.QMUIDisplayHelper.dp2px(getActivity(),
                            8), com.qmuiteam.qmui.util.QMUIDisplayHelper.dp2px(getActivity(),
                            8),
                            com.qmuiteam.qmui.util.QMUIDisplayHelper.dp2px(getActivity(), 8),
                            com.qmuiteam.qmui.util.QMUIDisplayHelper.dp2px(getActivity(), 8));
            wordView.setLayoutParams(layoutParams);
            wordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The trimmed chip text goes through loadInput, which turns a plain word into
                    // a search URL.
                    AnalyticsLogger.logEvent("hot_words", "word", wordView.getText().toString().trim());
                    loadInput(wordView.getText().toString().trim());
                }
            });
            hotWordsFlow.addView(wordView);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }



    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The tab count is only refreshed when the fragment becomes visible, because the host may
        // have opened or closed tabs meanwhile.
        if (!hidden) {
            updateTabCount();
        }
        if (methodLayout != null && methodLayout.getVisibility() == View.VISIBLE) {
            boolean isGuided = PreferenceCache.getInstance().getBoolean("download_method", false);
            if (isGuided) {
                methodLayout.setVisibility(View.GONE);
            }
        }
        // refreshBookmarks reads defaultLayout directly, so this relies on the views already
        // existing.
        refreshBookmarks();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing first stops pending sniff and bookmark subscriptions from running their
        // main-thread consumers; the web view is destroyed after that.
        if (disposables != null) {
            disposables.dispose();
        }

        if (webView != null) {
            webView.destroy();
        }

    }



    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The TabInfo is stored as a Serializable under "tabinfo" and read back in onCreate.
     */
    public static WebFragment newInstance(TabInfo info) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putSerializable("tabinfo", info);
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View baseView) {
        downloadFab = baseView.findViewById(R.id.fabDownload);
        downloadFab.setOnClickListener(this);
        // Hidden until loadInput makes it visible, so the home screen shows no download button.
        downloadFab.setVisibility(View.GONE);
        toolbarHead = baseView.findViewById(R.id.rl_head);
        toolbar = baseView.findViewById(R.id.toolbar);
        defaultLayout = baseView.findViewById(R.id.ll_default);
        // The toolbar becomes the host's action bar, which is where onCreateOptionsMenu inflates
        // the web_setting menu.
        activity.setSupportActionBar(toolbar);
        tabCountView = baseView.findViewById(R.id.tvTabcount);
        hotWordsLayout = baseView.findViewById(R.id.ll_hot);
        updateTabCount();
        hotWordsFlow = baseView.findViewById(R.id.flow);
        urlInput = baseView.findViewById(R.id.autoTvUrl);
        searchAdapter = new AutoTextAdapter(getActivity(), 1);
        // Picking a suggestion hides the keyboard and loads the suggestion's page URL.
        searchAdapter.setItemClickListener(new AutoTextAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(VideoSource item) {
                ActivityHelper.hideKeyboard(activity, urlInput);
                loadInput(item.getPageUrl());
            }
        });
        // Anchoring the drop-down to the toolbar lays the suggestion list out relative to the
        // whole bar instead of the input.
        urlInput.setDropDownAnchor(R.id.toolbar);
        urlInput.setAdapter(searchAdapter);
        LinearLayout searchLayout = baseView.findViewById(R.id.ll_search);
        // One-time guide highlighting the search bar
        com.app.hubert.guide.NewbieGuide.with(this)
                .setLabel("guide")
                .setShowCounts(1)
                .addGuidePage(com.app.hubert.guide.model.GuidePage.newInstance().addHighLight(searchLayout)
                        .setEverywhereCancelable(true).setLayoutRes(R.layout.web_guide, new int[0]))
                .show();
        // Key and focus listeners must be set before the action icon is used, since the focus
        // listener swaps that icon.
        setupUrlInput();
        tabCountView.setOnClickListener(this);
        // The banner is looked up only while the preference is false; otherwise methodLayout stays
        // null, which is why later checks test for null.
        if (!PreferenceCache.getInstance().getBoolean("download_method", false)) {
            methodLayout = baseView.findViewById(R.id.ll_method);
            methodLayout.setVisibility(View.VISIBLE);
            methodLayout.setOnClickListener(this);
        }
        actionImage = baseView.findViewById(R.id.imgAction);
        // One icon serves two purposes: while the URL box has focus it clears the text, otherwise
        // it reloads the page.
        actionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logEvent("web_search_action");
                if (urlInput.hasFocus()) {
                    urlInput.setText("");
                } else {
                    reloadPage();
                }
            }
        });
        swipeRefresh = baseView.findViewById(R.id.swipe);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadPage();
            }
        });
        // Disabled, so the pull gesture never starts a refresh; the listener above only runs if it
        // is enabled somewhere else.
        swipeRefresh.setEnabled(false);
        LinearLayout webLayout = baseView.findViewById(R.id.ll_webview);
        // Anonymous subclass that uses raw touch events to end URL editing and to drive the
        // toolbar hide/show.
        webView = new AdvancedWebView(activity) {
            float start;
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Any touch ends editing: an input left empty is refilled with currentUrl before
                // focus is cleared, so the box does not stay blank.
                if (urlInput != null && urlInput.hasFocus()) {
                    if (TextUtils.isEmpty(urlInput.getText().toString())) {
                        urlInput.setText(currentUrl);
                    }
                    urlInput.clearFocus();
                }
                ActivityHelper.hideKeyboard(getActivity(), this);
                // ACTION_DOWN stores the start y and ACTION_UP compares against it; for example,
                // with a 24 px slop, a down at y=500 and an up at 450 gives delta -50, which hides
                // a visible toolbar, while a 10 px move is ignored.
                float y = event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        start = y;
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        int mTouchSlop = ViewConfiguration.get(MyApplication.getInstance())
                                .getScaledTouchSlop();
                        float delta = y - start;
                        if (Math.abs(delta) < mTouchSlop) {
                            break;
                        }
                        // A positive delta means the finger moved down the screen; each branch
                        // also checks the matching in-progress flag so a second gesture in the 200
                        // ms window is ignored.
                        if (delta > 0 && !toolbarVisible && !showingToolbar) {
                            Log.d(TAG, "onTouchEvent: scroll up, show toolbar");
                            showToolbar();
                        } else if (delta < 0 && toolbarVisible && !hidingToolbar) {
                            Log.d(TAG, "onTouchEvent: scroll down, hide toolbar");
                            hideToolbar();
                        }
                        break;
                    }
                }
                // The event is always passed to the web view, so page scrolling and clicks work
                // whatever the toolbar does.
                return super.onTouchEvent(event);
            }

            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
            }
        };
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webLayout.addView(webView, params);
        // Desktop mode is applied from the saved preference before any page loads.
        webView.setDesktopMode(PreferenceCache.getInstance().getBoolean("web_desktop_mode", false));
        progressBar = baseView.findViewById(R.id.pb);
        recyclerView = baseView.findViewById(R.id.recyclerview);
        // Home bookmarks are laid out four per row.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 4,
                GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Runs after the web view is created and attached, because it configures that instance's
        // settings and clients.
        setupWebView();
    }

    private void hideToolbar() {
        // Set immediately, before the posted work runs, so a repeat gesture sees the hide already
        // in progress.
        hidingToolbar = true;
        toolbarHead.post(new Runnable() {
            @Override
            public void run() {
                // The height is read only while still zero, before the animation shrinks the
                // toolbar; a later read of a hidden toolbar would return 0 and break showToolbar.
                if (toolbarHeight == 0) {
                    toolbarHeight = toolbar.getHeight();
                }
                animateToolbar(toolbarHeight, 0);
            }
        });
        // 200 ms matches animateToolbar's duration, so the state becomes "hidden" when the
        // animation ends.
        toolbarHead.postDelayed(new Runnable() {
            @Override
            public void run() {
                toolbarVisible = false;
                hidingToolbar = false;
            }
        }, 200);
    }

    private void animateToolbar(int from, int to) {
        // Each frame writes the animated value into the toolbar's layout height; for example, from
        // 56 to 0 in 200 ms with an accelerating curve, so it starts slowly and ends fast.
        final ViewGroup.MarginLayoutParams toolbarParams = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
        // Each call starts a new animator; callers rely on the hiding/showing flags to avoid
        // running two at once.
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(200);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                toolbarParams.height = (int) animator.getAnimatedValue();
                toolbar.setLayoutParams(toolbarParams);
            }
        });
        animator.start();
    }

    private void showToolbar() {
        // Mirrors hideToolbar: flag first, animation posted, visible state committed after the
        // same 200 ms.
        showingToolbar = true;
        toolbarHead.post(new Runnable() {
            @Override
            public void run() {
                animateToolbar(0, toolbarHeight);
            }
        });

        toolbarHead.postDelayed(new Runnable() {
            @Override
            public void run() {
                toolbarVisible = true;
                showingToolbar = false;
            }
        }, 200);
    }

    private void updateTabCount() {
        if (getActivity() != null) {
            // Casts the host to HomeActivity, so this fragment only works inside that activity.
            HomeActivity activity = (HomeActivity) getActivity();
            setTabCount(activity.getTabCount());
        }
    }

    public void setTabCount(int count) {
        // The host may call this before onCreateView has created the view.
        if (tabCountView != null) {
            tabCountView.setText("" + count);
        }
    }


    public void refreshBookmarks() {
        // Only acts while the home grid is visible; the adapter is notified, not rebuilt, so it
        // redraws whatever list it already holds.
        if (defaultLayout.getVisibility() == View.VISIBLE) {
            if (bookmarkAdapter != null) {
                bookmarkAdapter.notifyDataSetChanged();
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupUrlInput() {
        urlInput.setOnKeyListener(new UrlKeyListener(urlInput));
        urlInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // The close icon during editing matches the action image's clear-text
                    // behaviour; the refresh icon matches reload.
                    actionImage.setImageResource(R.drawable.ic_close_black_24dp);
                } else {
                    actionImage.setImageResource(R.drawable.ic_refresh_black_24dp);
                }
            }
        });
    }

    private void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        // Without settings the clients below are never installed, and progress, sniffing and
        // history updates do not happen.
        if (webSettings == null) {
            return;
        }
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setSupportZoom(true);
        // File access is allowed for the view, while file URLs may not read other files.
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.setMixedContentAllowed(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                super.onProgressChanged(webView, progress);
                // Any progress update reveals a hidden toolbar, so a newly loading page shows the
                // address bar.
                if (!toolbarVisible && !showingToolbar) {
                    showToolbar();
                }
                // At 100 the bar is hidden and the action icon goes back to refresh; otherwise the
                // bar only moves forward.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                    actionImage.setImageResource(R.drawable.ic_refresh_black_24dp);
                } else {
                    progressBar.setProgress(progress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A new title is treated as a new page: previous finds and sniffed names are
                // dropped and the button is set idle before the visit is recorded.
                downloadInfoList.clear();
                sniffedNames.clear();
                setFabState(false);
                Logger.info(TAG, "onReceivedTitle, title=" + title + ",url=" + view
                        .getUrl());
                pageTitle = title;
                recordVisit(title, view.getUrl());
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(final WebView webView, String url) {
                progressBar.setVisibility(View.GONE);
                // The visit is recorded again only at full progress; recordVisit returns early
                // when the URL matches the one the title callback already stored.
                if (webView.getProgress() == 100) {
                    recordVisit(webView.getTitle(), url);
                }
                pageLoaded = true;
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                // Set before the page's subresource requests arrive, because sniffUrl reads
                // currentUrl for the youtube check and for DownloadInfo.setUrl.
                currentUrl = url;
                urlInput.setText(url);
                Logger.info(TAG, "page start");
                urlInput.clearFocus();
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any SSL error cancels that load.
                sslErrorHandler.cancel();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // The web view calls this on a thread other than the UI thread; the URL is only
                // inspected and the default response is returned, so loading is unchanged.
                sniffUrl(url);
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.info(TAG, "shouldOverrideUrlLoading url:" + url);
                // Logs and keeps the default decision on whether the web view loads the URL
                // itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    private void recordVisit(String title, String url) {
        // The tab's stored URL acts as the duplicate check: onReceivedTitle and onPageFinished can
        // report the same URL, and only the first call stores it, updates history and adds a
        // suggestion.
        if (TextUtils.equals(url, tabInfo.getUrl())) {
            return;
        }
        String iconUrl = UrlHelper.getIconUrl(url);
        // The in-memory tabInfo changes before the listener is told, so the host sees the new URL,
        // title, time and icon when onHistoryChanged runs.
        tabInfo.setUrl(url);
        tabInfo.setTitle(title);
        tabInfo.setTime(System.currentTimeMillis());
        tabInfo.setIconUrl(iconUrl);
        if (listener != null) {
            listener.onHistoryChanged();
        }
        currentUrl = url;
        urlInput.setText(url);
        final VideoSource source = new VideoSource();
        source.setIconUrl(iconUrl);
        source.setTitle(title);
        source.setPageUrl(url);
        source.setTime(System.currentTimeMillis());
        // The updated tab and the new history row are handed to AppExecutors; the suggestion is
        // added to the in-memory adapter straight away.
        AppExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AppDatabase.getInstance().tabDao().update(tabInfo);
                AppDatabase.getInstance().historyDao().insertHistory(source);
            }
        });
        searchAdapter.addItem(source);
    }

    public void loadInput(String url) {
        // A fragment not attached to its activity ignores the request.
        if (!isAdded()) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            url = AppHelper.buildSearchUrl("");
            AnalyticsLogger.logEvent("web_input_words");
        } else if (UrlUtils.hasScheme(url)) {
            AnalyticsLogger.logEvent("web_input_url");
        } else if (UrlUtils.looksLikeDomain(url) && TopLevelDomains.hasDomainSuffix(url)) {
            AnalyticsLogger.logEvent("web_input_url");
            url = "https://" + url;
        } else {
            url = AppHelper.buildSearchUrl(url);
            AnalyticsLogger.logEvent("web_input_words");
        }
        // Loading leaves the home screen and resets the download button to idle but visible.
        if (defaultLayout != null) {
            defaultLayout.setVisibility(View.GONE);
        }
        setFabState(false);
        downloadFab.setVisibility(View.VISIBLE);
        webView.loadUrl(url);

    }

    public void showHome() {
        if (defaultLayout != null) {
            // Only the home screen overlay and the input change; the web view keeps its current
            // page underneath.
            defaultLayout.setVisibility(View.VISIBLE);
        }
        urlInput.setText("");
        // The adapter is built once and then only notified; loadHotWords skips the work when the
        // chips already exist.
        if (bookmarkAdapter == null) {
            initDefaults();
        } else {
            bookmarkAdapter.notifyDataSetChanged();
        }
        loadHotWords();
    }

    public boolean isPageLoaded() {
        return pageLoaded;
    }

    private void sniffUrl(String url) {
        Logger.info(TAG, "parseUrl: url = " + url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Each early return drops requests that cannot be handled: an empty URL, a failed parse or
        // a URL without a host.
        Uri uri = Uri.parse(url);
        if (uri == null) {
            return;
        }
        String host = uri.getHost();
        Logger.info(TAG, "parseUrl: host=" + host);
        if (host == null) {
            return;
        }
        // The check uses the page URL, not the request URL, so every request on a page whose URL
        // contains "youtube" is skipped and the flag is set for the dialog choice.
        if (currentUrl != null && currentUrl.contains("youtube")) {
            Logger.info(TAG, "parseUrl: youtube cannot download");
            isYoutube = true;
            return;
        }
        isYoutube = false;
        // Hosts on the remote-config blacklist are compared with exact string matching against the
        // request host.
        List<String> blacklist = RemoteConfigHelper.getBlackList();
        if (blacklist.contains(host)) {
            Logger.info(TAG, "parseUrl: host:" + host + " in blacklist");
            return;
        }
        String videoUrl = url;
        String lastSegement = uri.getLastPathSegment();
        if (TextUtils.isEmpty(lastSegement)) {
            Logger.info(TAG, "parseUrl: lastSegement empty");
            return;
        }
        Logger.info(TAG, "parseUrl: videourl:"+videoUrl);
        if (!PatternMatcher.matches(lastSegement)) {
            Logger.info(TAG, "parseUrl: lastSegment:" + lastSegement + " can not pattern");
            return;
        }
        Logger.info(TAG, "parseUrl: url=" + videoUrl + ", lastSegment=" + lastSegement);
        // The duplicate check happens on the calling thread, before the asynchronous probe, so
        // concurrent requests for the same name start only one probe.
        if (sniffedNames.add(lastSegement)) {
            disposables.add(io.reactivex.Observable.fromCallable(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    Logger.info(TAG, "call() currThread = " + Thread.currentThread()
                            .getName());
                    DownloadInfo info = new DownloadInfo();
                    // A null content length makes the callable return false, so no DownloadInfo is
                    // produced; the name uses pageTitle as it is when the probe runs.
                    Long fileSize = UrlHelper.getContentLength(videoUrl);
                    if (fileSize == null) {
                        return false;
                    }
                    info.setName(UrlHelper.buildFileName(videoUrl, pageTitle));
                    info.setTotalBytes(fileSize);
                    info.setPath(videoUrl);
                    info.setUrl(currentUrl);
                    // The lookup uses the resource URL. A match is marked downloaded and reuses its
                    // existing save path.
                    VideoInfo savedVideo = DbAccess.getCompletedVideoByVideoUrl(videoUrl);
                    if (savedVideo != null) {
                        info.setDownloaded(true);
                        info.setSavePath(savedVideo.getFilePath());
                    }
                    // The find is posted to the EventBus default bus before it is added to the
                    // local list.
                    DownloadInfoHolder holder = new DownloadInfoHolder();
                    holder.setInfo(info);
                    org.greenrobot.eventbus.EventBus.getDefault().post(holder);
                    // Prepending keeps the newest find first in the list the selection dialog
                    // shows.
                    downloadInfoList.add(0, info);
                    return true;
                }
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean result) throws Exception {
                            // The button state comes from the list size, not from the result, so a
                            // failed probe leaves an earlier find's animated icon in place.
                            setFabState(downloadInfoList.size() > 0);
                        }
                    }));
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches clicks from the download button, the method banner and the tab count, each
        // registered with this fragment in initViews.
        switch (view.getId()) {
            case R.id.fabDownload:
                AnalyticsLogger.logEvent("web_download_fab");
                // The storage permission request goes through PermissionHelper; the grant result
                // returns through onRequestPermissionsResult.
                PermissionHelper.requestStoragePermission(WebFragment.this);
                break;
            case R.id.ll_method:
                AnalyticsLogger.logEvent("web_download_method");
                activity.startActivity(new Intent(activity, GuideActivity.class));
                break;
            case R.id.tvTabcount:
                if (listener != null) {
                    listener.onNavigate(1001);
                }
                AnalyticsLogger.logEvent("web_tab_count");
                break;
            default:
                break;
        }
    }

    public void showDownloadDialog() {
        // The youtube tip is checked first, then an empty list gives the no-download dialog, and
        // only otherwise is the selection shown; the two tip dialogs are created once and reused.
        if (isYoutube) {
            if (youtubeDialog == null) {
                youtubeDialog = new YoutubeTipDialog(activity);
            }
            youtubeDialog.show();
            return;
        }
        if (downloadInfoList.isEmpty()) {
            if (noDownloadDialog == null) {
                noDownloadDialog = new NoDownloadDialog(activity);
            }
            noDownloadDialog.show();
        } else {
            // The selection dialog receives the live synchronized list, not a copy taken here.
            new DownloadSelectDialog(getActivity(), R.style.BottomSelectDialogTheme, downloadInfoList).show();
        }
    }


    private void reloadPage() {
        // Clearing focus also swaps the action icon back to refresh through the focus listener.
        ActivityHelper.hideKeyboard(activity, urlInput);
        urlInput.clearFocus();
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    public boolean interceptBackPress() {
        if (webView == null) {
            return false;
        }
        // Returns true when the web view's onBackPressed returns false, and false when there is no
        // web view.
        return !webView.onBackPressed();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items already in the menu before this fragment inflates its own.
        menu.clear();
        desktopMode = PreferenceCache.getInstance().getBoolean("web_desktop_mode", false);
        inflater.inflate(R.menu.web_setting, menu);
        modeMenuItem = menu.findItem(R.id.settings_mode);
        updateModeIcon();
        // Make icons visible in the overflow menu
        if(menu!=null&&menu.getClass()== MenuBuilder.class){
            try{
                // setOptionalIconsVisible is not public on MenuBuilder, so it is reached by
                // reflection; the exact-class check skips subclasses, and any exception is
                // ignored, leaving the menu without icons.
                Method m=menu.getClass().getDeclaredMethod("setOptionalIconsVisible",boolean.class);
                m.setAccessible(true);
                m.invoke(menu,true);
            }
            catch (Exception e){
            }
        }
        // Called after this fragment has filled the menu.
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void updateModeIcon() {
        if (modeMenuItem == null) {
            return;
        }
        if (desktopMode) {
            // A filled checkbox shows desktop mode on and an empty one shows it off.
            modeMenuItem.setIcon(R.drawable.ic_check_box_black_24dp);
        } else {
            modeMenuItem.setIcon(R.drawable.ic_check_box_outline_blank_black_24dp);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.setting_add_bookmarks:
                AnalyticsLogger.logEvent("web_setting_add_bookmark");
                addBookmark();
                break;
            case R.id.setting_bookmarks:
                AnalyticsLogger.logEvent("web_setting_bookmark");
                if (listener != null) {
                    listener.onNavigate(1002);
                }
                break;
            case R.id.setting_share:{
                AnalyticsLogger.logEvent("web_setting_share");
                if (TextUtils.isEmpty(currentUrl)) {
                    Toast.makeText(activity, R.string.empty_url, Toast.LENGTH_SHORT).show();
                    break;
                }
                // Shared text is the page title, a newline, then the URL.
                String msg = pageTitle + "\n" + currentUrl ;
                ShareUtils.shareText(activity, getString(R.string.share_title), msg);
                break;
            }
            case R.id.setting_copy:
                AnalyticsLogger.logEvent("web_setting_copy");
                if (TextUtils.isEmpty(currentUrl)) {
                    Toast.makeText(activity, R.string.empty_url, Toast.LENGTH_SHORT).show();
                } else {
                    ClipboardUtil.copyToClipboard(activity, currentUrl);
                    Toast.makeText(activity, getResources().getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.settings_settings:
                AnalyticsLogger.logEvent("web_setting_setting");
                activity.startActivity(new Intent(activity, SettingsActivity.class));
                break;
            case R.id.settings_mode:
                AnalyticsLogger.logEvent("web_mode_setting");
                // The toggle flips the field, updates the icon, applies the mode, saves the
                // preference and reloads, so the current page is fetched again in the new mode.
                desktopMode = !desktopMode;
                updateModeIcon();
                webView.setDesktopMode(desktopMode);
                PreferenceCache.getInstance().putBoolean("web_desktop_mode", desktopMode);
                reloadPage();
                break;
            case R.id.setting_history:
                AnalyticsLogger.logEvent("web_setting_history");
                activity.startActivity(new Intent(activity, HistoryActivity.class));
                break;
            default:
                break;
        }
        // Every item falls through to the superclass result, so handled items do not return true
        // here.
        return super.onOptionsItemSelected(item);
    }

    private void addBookmark() {
        if (TextUtils.isEmpty(currentUrl)) {
            Toast.makeText(activity, R.string.empty_website, Toast.LENGTH_SHORT).show();
            return;
        }
        // The bookmark lookup and insert run on an IO thread; the result is handled on the main
        // thread.
        disposables.add(io.reactivex.Observable.fromCallable(new Callable<VideoItem>() {
            @Override
            public VideoItem call() throws Exception {
                VideoItem item = new VideoItem();
                // An existing bookmark for the URL skips the insert and returns the empty
                // VideoItem, whose empty URL the consumer reads as "already exists".
                List<VideoItem> items = DbAccess.getBookMarksByUrl(currentUrl);
                if (items == null || items.size() <= 0) {
                    item.setThumbUrl(UrlHelper.getIconUrl(currentUrl));
                    item.setHost(UrlHelper.getSiteName(currentUrl));
                    item.setTitle(pageTitle);
                    item.setUrl(currentUrl);
                    // The row id returned by the insert is narrowed to int and stored on the item
                    // passed to the listener.
                    item.setId((int) DbAccess.getBookMarkDao().insertBookMark(item));
                }
                return item;
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<VideoItem>() {
                    @Override
                    public void accept(VideoItem item) throws Exception {
                        // An empty URL means nothing was inserted, so the user gets the
                        // bookmark_exist toast.
                        if (item == null || TextUtils.isEmpty(item.getUrl())) {
                            Toast.makeText(activity, R.string.bookmark_exist, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The home grid is refreshed only when a listener exists, because the
                        // listener is what updates the bookmarks.
                        if (listener != null) {
                            listener.onBookmarkAdded(item);
                            refreshBookmarks();
                        }
                    }
                }));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to PermissionHelper together with this fragment.
        PermissionHelper.onPermissionsResult(this, requestCode, grantResults);
    }

    public void showStorageDenied() {
        Toast.makeText(activity, R.string.permission_storage_denied, Toast.LENGTH_SHORT).show();
    }

    public void showStorageNeverAskAgain() {
        Toast.makeText(activity, R.string.permission_storage_never_ask_again, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Package-private so PermissionHelper can call it.
     */
    void showRationale(permissions.dispatcher.PermissionRequest request) {
        showRationaleDialog(R.string.permission_rationale_storage, request);
    }

    private void showRationaleDialog(int rationalResId, final permissions.dispatcher.PermissionRequest request) {
        // The dialog cannot be dismissed by back or an outside tap, so the request always ends
        // with proceed or cancel.
        new android.support.v7.app.AlertDialog.Builder(activity)
                .setPositiveButton(R.string.permission_rationale_button_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                }).setNegativeButton(R.string.permission_rationale_button_deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                }).setCancelable(false)
                .setMessage(rationalResId)
                .show();
    }

    private void setFabState(final boolean enable) {
        // The default form animates the icon when enabling.
        setFabState(enable, true);
    }

    private void setFabState(final boolean enable, final boolean animate) {
        Logger.info(TAG, "toggleFab: currThread=" + Thread.currentThread()
                .getName());
        // Posting to a view moves the update onto the main thread, so this can be called from IO
        // callbacks as well as the main thread.
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, "toggleFab: post currThread=" + Thread.currentThread()
                        .getName());
                // Enabling sets the frame animation; the cast assumes that drawable resource is an
                // AnimationDrawable, and the animation only starts when animate is true.
                if (enable) {
                    downloadFab.setImageResource(R.drawable.download_frame_anim);
                    if (animate) {
                        fabAnimation = (AnimationDrawable) downloadFab.getDrawable();
                        fabAnimation.start();
                    }
                } else {
                    // A running animation is stopped before the idle icon replaces it.
                    if (fabAnimation != null && fabAnimation.isRunning()) {
                        fabAnimation.stop();
                    }
                    downloadFab.setImageResource(R.mipmap.ic_download_no_found);
                }
            }
        });
    }

    public void removeDownloads(List<DownloadInfo> downloads) {
        Logger.info(TAG, "updateDownloadInfoList: download size=" + downloads.size());
        Logger.info(TAG, "updateDownloadInfoList: before remove mDownloadInfoList size=" + downloadInfoList
                .size());
        // Entries are removed according to DownloadInfo equality.
        downloadInfoList.removeAll(downloads);
        Logger.info(TAG, "updateDownloadInfoList: after remove mDownloadInfoList size=" + downloadInfoList
                .size());
        // The button keeps its icon state without restarting the animation, because animate is
        // false.
        setFabState(downloadInfoList.size() > 0, false);
    }


    /**
     * The home grid shows the host's recent bookmarks; tapping one loads it in this tab.
     */
    private void initDefaults() {
        // Reads the recent bookmarks from the host, so the host must be a HomeActivity.
        bookmarkAdapter = new BookmarkAdapter(activity, ((HomeActivity) activity).getRecentBookmarks(),
                new BookmarkAdapter.OnBookmarkClickListener() {
                    @Override
                    public void onBookmarkClick(String url) {
                        loadInput(url);
                    }
                });
        // Replaces any adapter on the grid; showHome reuses this adapter after the first call.
        recyclerView.setAdapter(bookmarkAdapter);
    }


    @Override
    protected String getPageName() {
        return "WebFragment";
    }

    /**
     * Submits the URL box on Enter or the search key by passing its trimmed text to loadInput.
     */
    private class UrlKeyListener implements View.OnKeyListener {

        private EditText editText;

        public UrlKeyListener(EditText editText){
            this.editText = editText;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            // Both Enter and the keyboard's search key submit, once per press on the down event.
            // Blank input only shows a toast.
            if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH)
                    && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                ActivityHelper.hideKeyboard(activity, editText);
                // Leading and trailing spaces are trimmed so text of only spaces counts as empty.
                String url = editText.getText().toString().trim();
                if (TextUtils.isEmpty(url)) {
                    Toast.makeText(activity, "empty", Toast.LENGTH_LONG).show();
                } else {
                    loadInput(url);
                }
            }
            // Returning false lets the event continue to the view's default key handling.
            return false;
        }
    }
}
