/*
 * Robolectric tests for the rules beneath the browser page: address bar URL checks, the video file
 * name pattern, icon, site and file names, content length by HEAD request against a local JDK
 * HttpServer, history and bookmark DAOs, address bar completions and FlowLayout wrapping. Before
 * each test the app database is emptied through onDb, which the DAO calls here also go through.
 * visit and bookmark build rows from a name or URL, and filter runs the adapter's filter and waits
 * for its result through a shared counter.
 */
package com.dalmetor.downloader;

import static com.dalmetor.downloader.BrowserTest.onDb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.FrameLayout;

import com.dalmetor.downloader.adapter.AutoTextAdapter;
import com.dalmetor.downloader.beans.VideoItem;
import com.dalmetor.downloader.beans.VideoSource;
import com.dalmetor.downloader.db.AppDatabase;
import com.dalmetor.downloader.db.BookMarkDao;
import com.dalmetor.downloader.db.HistoryDao;
import com.dalmetor.downloader.util.PatternMatcher;
import com.dalmetor.downloader.util.TopLevelDomains;
import com.dalmetor.downloader.util.UrlHelper;
import com.dalmetor.downloader.util.UrlUtils;
import com.dalmetor.downloader.views.FlowLayout;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the browser page rests on. */
@RunWith(RobolectricTestRunner.class)
public class BrowserRulesTest {

    @Before
    public void emptyDatabase() throws Exception {
        // Each test's pages, counts and completions see only the rows it inserts.
        onDb(() -> {
            AppDatabase.getInstance().clearAllTables();
            return null;
        });
    }

    @Test
    public void addressBarDecisions() {
        assertTrue(UrlUtils.hasScheme("https://example.com/a?b=c"));
        assertFalse(UrlUtils.hasScheme("example.com"));
        // A scheme needs both slashes; one slash isn't enough.
        assertFalse(UrlUtils.hasScheme("http:/example.com"));
        assertTrue(UrlUtils.looksLikeDomain("m.a.b.cn"));
        assertFalse(UrlUtils.looksLikeDomain("example.com/path"));
        assertFalse(UrlUtils.looksLikeDomain("funny cats.com"));
        // A domain needs a dot and no path or space, so a single label is rejected.
        assertFalse(UrlUtils.looksLikeDomain("localhost"));
        assertTrue(TopLevelDomains.hasDomainSuffix("example.com"));
        assertTrue(TopLevelDomains.hasDomainSuffix("a.b.cn"));
        assertFalse(TopLevelDomains.hasDomainSuffix("example.zz"));
        // Suffix checks are case-sensitive and need at least one label before the suffix.
        assertFalse(TopLevelDomains.hasDomainSuffix("EXAMPLE.COM"));
        assertFalse(TopLevelDomains.hasDomainSuffix("com"));
    }

    @Test
    public void videoNamePattern() {
        assertTrue(PatternMatcher.matches("clip.mp4"));
        // The extension is matched without regard to case, must be whole, and needs a non-empty
        // name before the dot.
        assertTrue(PatternMatcher.matches("CLIP.WebM"));
        assertTrue(PatternMatcher.matches("a.b.mkv"));
        assertFalse(PatternMatcher.matches(".mp4"));
        assertFalse(PatternMatcher.matches("clip.mp4x"));
        assertFalse(PatternMatcher.matches("page.html"));
        assertFalse(PatternMatcher.matches(null));
    }

    @Test
    public void iconSiteAndFileNames() {
        // The icon URL keeps scheme, host and port and drops path and query; text that isn't a URL
        // gives null.
        assertEquals("https://www.site.com/favicon.ico", UrlHelper.getIconUrl("https://www.site.com/a/b?c=d"));
        assertEquals("http://127.0.0.1:8080/favicon.ico", UrlHelper.getIconUrl("http://127.0.0.1:8080/x"));
        assertNull(UrlHelper.getIconUrl("just words"));
        assertEquals("site.com", UrlHelper.getSiteName("https://www.site.com/x"));
        assertEquals("m.site.com", UrlHelper.getSiteName("http://m.site.com"));
        assertEquals("just words", UrlHelper.getSiteName("just words"));
        String url = "http://h/v/clip.WEBM";
        String hash = "_" + Integer.toHexString(url.hashCode());
        // The title is trimmed and ':', '"' and '/' each become '_' while inner spaces stay; then
        // come '_', the URL's hash in hex, and the URL's extension in lower case.
        assertEquals("My_ _Video__Title" + hash + ".webm", UrlHelper.buildFileName(url, " My: \"Video\"/Title "));
        // An empty title falls back to the file name from the URL path, without its extension.
        assertEquals("clip" + hash + ".webm", UrlHelper.buildFileName(url, ""));
        String bare = "http://h/stream";
        // A URL without an extension gets ".mp4".
        assertEquals("t_" + Integer.toHexString(bare.hashCode()) + ".mp4", UrlHelper.buildFileName(bare, "t"));
        String longTitle = new String(new char[80]).replace('\0', 'x');
        // An 80-character title is cut to 60, so the length is 60 + the hash suffix + 5 for
        // ".webm".
        assertEquals(60 + hash.length() + 5, UrlHelper.buildFileName(url, longTitle).length());
    }

    @Test
    public void contentLengthByHeadRequest() throws Exception {
        // Port 0 lets the system pick a free port. The handler sends a Content-Length of 4096 for
        // every path with no body, but status 200 only for the clip.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/clip.mp4");
            exchange.getResponseHeaders().set("Content-Length", "4096");
            exchange.sendResponseHeaders(found ? 200 : 404, -1);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            assertEquals(Long.valueOf(4096), UrlHelper.getContentLength(base + "/clip.mp4"));
            // A 404 gives null despite the header.
            assertNull(UrlHelper.getContentLength(base + "/gone.mp4"));
        } finally {
            server.stop(0);
        }
        // Once the server is stopped the connection fails, and the result is null.
        assertNull(UrlHelper.getContentLength(base + "/clip.mp4"));
    }

    @Test
    public void historyPagesNewestFirstAndDeletes() throws Exception {
        HistoryDao dao = AppDatabase.getInstance().historyDao();
        onDb(() -> {
            for (String name : new String[] {"a", "b", "c"}) {
                dao.insertHistory(visit(name));
            }
            return null;
        });
        // Pages take an offset and a count: rows a, b, c come back as c, b, then a.
        List<VideoSource> first = onDb(() -> dao.getHistoryPage(0, 2));
        assertEquals("c", first.get(0).getTitle());
        assertEquals("b", first.get(1).getTitle());
        assertEquals("a", onDb(() -> dao.getHistoryPage(2, 2)).get(0).getTitle());
        // The delete returns the rows it removed: 1 the first time, 0 for the same row again.
        assertEquals(1, (int) onDb(() -> dao.deleteHistory(first.get(1))));
        assertEquals(0, (int) onDb(() -> dao.deleteHistory(first.get(1))));
        List<VideoSource> left = onDb(() -> dao.getHistoryPage(0, 10));
        assertEquals(2, left.size());
        assertEquals("a", left.get(1).getTitle());
    }

    @Test
    public void bookmarksByUrl() throws Exception {
        BookMarkDao dao = AppDatabase.getInstance().bookMarkDao();
        onDb(() -> {
            dao.insertBookMark(bookmark("http://a.com/"));
            return dao.insertBookMark(bookmark("http://b.com/"));
        });
        List<VideoItem> found = onDb(() -> dao.getBookMarksByUrl("http://b.com/"));
        assertEquals(1, found.size());
        assertEquals("title http://b.com/", found.get(0).getTitle());
        assertEquals("http://b.com/favicon.ico", found.get(0).getThumbUrl());
        assertEquals("b.com", found.get(0).getHost());
        // The URL must match exactly, case included.
        assertTrue(onDb(() -> dao.getBookMarksByUrl("HTTP://B.COM/")).isEmpty());
        assertTrue(onDb(() -> dao.getBookMarksByUrl("http://c.com/")).isEmpty());
    }

    @Test
    public void completionsFilterAndSkipRepeats() throws Exception {
        // Mode 1 is the mode whose completions are filtered here.
        onDb(() -> AppDatabase.getInstance().historyDao().insertHistory(visit("news")));
        AutoTextAdapter adapter = new AutoTextAdapter(RuntimeEnvironment.getApplication(), 1);
        AtomicInteger done = new AtomicInteger();
        // The stored visits load in the background; a filter before that finds nothing.
        AppStartTest.waitFor(() -> filter(adapter, "news", done) == 1);
        adapter.addItem(visit("news"));
        adapter.addItem(visit("sports"));
        // The stored "news" plus two added items yield two rows for ".com", as the repeated "news"
        // is skipped.
        assertEquals(2, filter(adapter, ".com", done));
        assertEquals(1, filter(adapter, "sports", done));
        AtomicInteger changes = new AtomicInteger();
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes.incrementAndGet();
            }
        });
        // A filter for a complete stored URL leaves no row.
        assertEquals(0, filter(adapter, "http://news.com/", done));
        assertEquals(1, changes.get()); // the list view learns that no row is left

        // In the default mode the rows are the loaded visits, and a tap keeps them.
        AutoTextAdapter all = new AutoTextAdapter(RuntimeEnvironment.getApplication(), 0);
        // Mode 0 loads the visits in the background too, so the test waits for the row.
        AppStartTest.waitFor(() -> all.getCount() == 1);
        all.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication())).performClick();
        // The tap leaves the row count unchanged.
        assertEquals(1, all.getCount());
    }

    @Test
    public void hotWordsFlowIntoRows() {
        FlowLayout flow = new FlowLayout(RuntimeEnvironment.getApplication());
        flow.setPadding(10, 0, 20, 0);
        View[] words = new View[3];
        for (int i = 0; i < words.length; i++) {
            words[i] = new View(RuntimeEnvironment.getApplication());
            // Layout params as inflated from XML; the last word wraps.
            flow.addView(words[i], flow.generateLayoutParams(Robolectric.buildAttributeSet()
                    .addAttribute(android.R.attr.layout_width, "100px")
                    .addAttribute(android.R.attr.layout_height, "40px").build()));
        }
        // As in a vertical scroll container: 250 wide, height unspecified.
        flow.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Width 250 minus padding 10 + 20 leaves 220: two 100px words fit in a row (200), the
        // third wraps.
        flow.layout(0, 0, flow.getMeasuredWidth(), flow.getMeasuredHeight());
        // Two rows of 40px with no gap give 80.
        assertEquals(80, flow.getMeasuredHeight());
        // The wrapped word starts at the left padding.
        assertEquals(10, words[2].getLeft());
    }

    /** Filters as the address bar does and waits for the result, which the adapter shows. */
    static int filter(AutoTextAdapter adapter, String text, AtomicInteger done) {
        int before = done.get();
        // The filter works on a worker thread and publishes on the main looper; the listener bumps
        // the counter once the result is out.
        adapter.getFilter().filter(text, count -> done.incrementAndGet());
        try {
            // waitFor idles the main looper, which lets the published result reach the adapter.
            AppStartTest.waitFor(() -> done.get() > before);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return adapter.getCount();
    }

    static VideoSource visit(String name) {
        VideoSource source = new VideoSource();
        source.setPageUrl("http://" + name + ".com/");
        source.setTitle(name);
        source.setIconUrl("http://" + name + ".com/favicon.ico");
        // The time is in milliseconds at insert.
        source.setTime(System.currentTimeMillis());
        return source;
    }

    static VideoItem bookmark(String url) {
        VideoItem item = new VideoItem();
        item.setUrl(url);
        item.setTitle("title " + url);
        // Thumbnail and host come from the same UrlHelper rules the bookmark test checks.
        item.setThumbUrl(UrlHelper.getIconUrl(url));
        item.setHost(UrlHelper.getSiteName(url));
        return item;
    }
}
