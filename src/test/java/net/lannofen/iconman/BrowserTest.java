/*
 * Browser tests run against a local HTTP server that answers every path with the GIF bytes. tab
 * and site move the app to a tab or open a browser site. linkAndBack checks in-page navigation and
 * Back. press and longPress drive the WebView's long-click listener with a chosen hit result, wait
 * behind the AsyncTask serial executor, then idle the main looper. This lets a test see the
 * preview, toast or tmp file that a save leaves.
 */
package net.lannofen.iconman;

import static android.webkit.WebView.HitTestResult.*;
import static net.lannofen.iconman.AppSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The browser, the fan page and their long-press saves. Robolectric's WebView hands long-press and keys to a fake provider, so its listeners are called. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    HttpServer server;
    String base;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port; base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            // A path under /missing gets status 404 but still the GIF body, so a save must fail on
            // the status.
            x.sendResponseHeaders(x.getRequestURI().getPath().startsWith("/missing") ? 404 : 200, GIF.length);
            x.getResponseBody().write(GIF);
            x.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Tab indexes as these tests use them: 0 favorites, 2 the browser grid, 3 the fan page.
     */
    static View tab(Activity a, int tab, int id) {
        ((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        idle();
        return a.findViewById(id);
    }

    static View site(Activity a, int i) {
        ((GridView) tab(a, 2, R.id.grid_view_pagelist)).performItemClick(null, i, i);
        idle();
        return a.findViewById(R.id.webview_fragment);
    }

    /** A link followed in the page stays in the WebView; Back goes back to where it was. */
    static void linkAndBack(View page, String home) {
        String next = "http://127.0.0.1/next";
        WebView w = page.findViewById(R.id.icon_webview);
        ShadowWebView s = shadowOf(w);
        assertEquals(home, w.getUrl());
        // The history entries are pushed by hand, home then next, so the Back handler has a
        // previous page to return to.
        s.pushEntryToHistory(home);
        // A true return means the app's client took the load itself, and the same WebView then
        // loads next.
        assertTrue(s.getWebViewClient().shouldOverrideUrlLoading(w, next));
        assertEquals(next, s.getLastLoadedUrl());
        s.pushEntryToHistory(next);
        // The key listener is read from View's private mListenerInfo to call it directly.
        View.OnKeyListener keys = getField(getField(w, "mListenerInfo"), "mOnKeyListener");
        assertTrue(keys.onKey(w, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(home, w.getUrl());
    }

    /** Long-presses the page's WebView on a hit of this type; on an image, waits until the save's result has been shown. */
    static View longPress(View page, int type, String url) throws Exception {
        press(page, type, url, () -> {});
        return page.findViewById(R.id.send_button_download);
    }

    /** Long-presses the page, runs meanwhile, then waits for the save and runs what it posts back. */
    static void press(View page, int type, String url, Runnable meanwhile) throws Exception {
        WebView w = page.findViewById(R.id.icon_webview);
        shadowOf(w).setHitTestResult(ShadowWebView.createHitTestResult(type, url));
        // The listener consumes the press only when the hit is an image.
        assertEquals(type == IMAGE_TYPE, shadowOf(w).getOnLongClickListener().onLongClick(w));
        meanwhile.run();
        CountDownLatch saved = new CountDownLatch(1);
        // A task on SERIAL_EXECUTOR runs only after the tasks queued there before it. Counting
        // down from it orders this wait after earlier serial work, and idle then runs what that
        // work posted.
        AsyncTask.SERIAL_EXECUTOR.execute(saved::countDown);
        assertTrue(saved.await(10, TimeUnit.SECONDS));
        idle();
    }

    static File[] tmp() {
        File[] files = iconman("tmp").listFiles();
        // listFiles gives null while tmp does not exist, which counts as zero files.
        return files == null ? new File[0] : files;
    }

    File save(View page) throws Exception {
        // A non-image hit opens nothing and saves nothing. The image URL carries a query string,
        // yet the saved file must still end in .gif and hold the served bytes.
        assertNull(longPress(page, UNKNOWN_TYPE, null));
        assertEquals(0, tmp().length);
        assertEquals(View.VISIBLE, longPress(page, IMAGE_TYPE, base + "/img/a.gif?w=1").getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.send_button_delete).getVisibility());
        assertEquals(1, tmp().length);
        assertTrue(tmp()[0].getName().endsWith(".gif"));
        assertArrayEquals(GIF, Files.readAllBytes(tmp()[0].toPath()));
        return tmp()[0];
    }

    @Test
    public void failedOrLeftSaveOpensNoPreview() throws Exception {
        IconManActivity a = start();
        // The first browser site and the fan page are paired with their own progress bars by
        // index.
        View[] pages = {site(a, 0), tab(a, 3, R.id.weibo_fragment)};
        int[] bars = {R.id.webview_progressbar, R.id.weibo_progressbar};
        for (int i = 0; i < 2; i++) {
            longPress(pages[i], IMAGE_TYPE, base + "/missing/a.gif");
            assertNull(a.findViewById(R.id.send_button_download));
            // A failed save shows a toast starting with the failure text and hides that page's
            // progress bar.
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("保存失败！"));
            assertEquals(View.GONE, pages[i].findViewById(bars[i]).getVisibility());
        }
        // Back is pressed after the long-press but before the save finishes. The file still lands
        // in tmp, but no preview opens.
        press(site(a, 1), IMAGE_TYPE, base + "/b.gif", a::onBackPressed);
        assertNull(a.findViewById(R.id.send_button_download));
        assertEquals(1, tmp().length);
    }

    @Test
    public void browserShowsFourSitesAndOpensOneInTheWebView() {
        String[] names = {"百度", "必应", "谷歌", "Giphy"};
        int[] icons = {R.drawable.icon_baidu, R.drawable.icon_bing, R.drawable.icon_google, R.drawable.icon_giphy};
        IconManActivity a = start();
        Adapter grid = ((GridView) tab(a, 2, R.id.grid_view_pagelist)).getAdapter();
        assertEquals(4, grid.getCount());
        for (int i = 0; i < 4; i++) {
            View item = grid.getView(i, null, null);
            assertEquals(names[i], ((TextView) item.findViewById(R.id.grid_webpage_name)).getText());
            ImageView icon = item.findViewById(R.id.grid_webpage_icon);
            // The icon must come from the expected drawable resource, in the same order as the
            // names.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        linkAndBack(site(a, 3), "http://giphy.com");
    }

    @Test
    public void fanPageOpensAndGoesBack() {
        linkAndBack(tab(start(), 3, R.id.weibo_fragment), "http://m.weibo.cn/u/1234567890");
    }

    @Test
    public void longPressSavesImagesAndDownloadKeepsThem() throws Exception {
        IconManActivity a = start();
        File file = save(site(a, 0));
        // Download moves the file out of tmp into .iconman, and the favorites grid then lists it
        // by name.
        a.findViewById(R.id.send_button_download).performClick();
        idle();
        assertEquals(0, tmp().length);
        assertTrue(iconman(file.getName()).exists());
        Adapter favorites = ((GridView) tab(a, 0, R.id.grid_view_favorites)).getAdapter();
        assertEquals(1, favorites.getCount());
        assertEquals(file.getName(), ((Map<?, ?>) favorites.getItem(0)).get("name"));
        // Saving from the fan page must work the same way after the browser save.
        save(tab(a, 3, R.id.weibo_fragment));
    }
}
