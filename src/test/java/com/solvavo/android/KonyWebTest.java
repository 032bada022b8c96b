/*
 * Tests the KonyWeb view that KonyMain builds. At startup it loads the assets file web.html as
 * UTF-8 HTML with no base URL. setData goes through loadDataWithBaseURL when a base URL is given
 * and through loadData when it is null. After release, later HTML never reaches the view. A custom
 * view shown by the chrome client is placed in the content frame, and its hide callback runs
 * exactly once whether the activity stops, is recreated or handles back.
 */
package com.solvavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebChromeClient;

import com.solvavo.api.ui.KonyWeb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class KonyWebTest {

    /**
     * Each test gets a fresh activity already taken through setup, which the next two fields read.
     */
    private final ActivityController<KonyMain> controller = Robolectric.buildActivity(KonyMain.class).setup();
    private final KonyMain main = controller.get();
    private final KonyWeb web = main.web;
    private int hidden;
    /**
     * Counts how often the page is told its custom view was hidden; each test expects exactly one
     * call however many lifecycle steps follow.
     */
    private final WebChromeClient.CustomViewCallback callback = () -> hidden++;

    /**
     * The main looper is idled first so queued work has run before the most recent
     * loadDataWithBaseURL record is read.
     */
    private ShadowWebView.LoadDataWithBaseURL lastHtml() {
        ShadowLooper.idleMainLooper();
        return shadowOf(web).getLastLoadDataWithBaseURL();
    }

    @Test
    public void formShowsTheHtmlOfItsDataFileAsUtf8() throws Exception {
        try (InputStream in = main.getAssets().open("web.html")) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            ShadowWebView.LoadDataWithBaseURL load = lastHtml();
            assertEquals(html, load.data);
            assertEquals("text/html", load.mimeType);
            assertEquals("UTF-8", load.encoding);
            // The startup page has no base URL, and the record still comes from
            // loadDataWithBaseURL.
            assertNull(load.baseUrl);
        }
    }

    @Test
    public void dataLoadsWithItsBaseUrlOrPlain() {
        web.setData("<a href=b.html>b</a>", "text/html", "UTF-8", "file:///android_asset/");
        ShadowWebView.LoadDataWithBaseURL page = lastHtml();
        assertEquals("file:///android_asset/", page.baseUrl);
        assertEquals("<a href=b.html>b</a>", page.data);
        // A null base URL takes the plain loadData path, so it is read from the loadData record
        // rather than the base-URL one.
        web.setData("plain", "text/plain", "US-ASCII", null);
        ShadowLooper.idleMainLooper();
        ShadowWebView.LoadData load = shadowOf(web).getLastLoadData();
        assertEquals("plain", load.data);
        assertEquals("text/plain", load.mimeType);
        assertEquals("US-ASCII", load.encoding);
    }

    @Test
    public void noHtmlReachesTheViewAfterRelease() {
        // The HTML loaded at startup, used to show that the later setHtml changes nothing.
        String before = lastHtml().data;
        web.release();
        web.setHtml("<p>late</p>");
        assertEquals(before, lastHtml().data);
        // release also destroys the underlying WebView.
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void customViewFillsAFragmentAndStoppingAndDestroyingTellThePageOnce() {
        View video = new View(main);
        web.getWebChromeClient().onShowCustomView(video, callback);
        ShadowLooper.idleMainLooper();
        // The custom view is attached straight to the activity's content frame.
        assertSame(main.findViewById(android.R.id.content), video.getParent());
        // callbackFunction holds the hide callback while the custom view is showing.
        assertNotNull(main.callbackFunction);
        // Stopping hides the custom view, calls the callback once and clears callbackFunction. The
        // destroy that follows must not call it a second time.
        controller.pause().stop();
        assertEquals(1, hidden);
        assertNull(main.callbackFunction);
        controller.destroy();
        assertEquals(1, hidden);
    }

    @Test
    public void aRecreatedActivityRestoresTheFragmentEmptyShowsItsFormAndStops() {
        web.getWebChromeClient().onShowCustomView(new View(main), callback);
        ShadowLooper.idleMainLooper();
        // Recreating destroys the old activity, which hides the custom view once. The new activity
        // starts with no callback and with the web view back inside its form.
        controller.recreate();
        assertEquals(1, hidden);
        KonyMain recreated = controller.get();
        assertNotSame(main, recreated);
        assertNull(recreated.callbackFunction);
        assertSame(recreated.form, recreated.web.getParent());
        // Tearing down the recreated activity must not reach the old callback again.
        controller.pause().stop().destroy();
        assertEquals(1, hidden);
    }

    @Test
    public void backKeyHidesTheCustomViewAndClearsTheCallback() {
        View video = new View(main);
        web.getWebChromeClient().onShowCustomView(video, callback);
        ShadowLooper.idleMainLooper();
        // Back hides the custom view, detaching it from the content frame, calls the callback once
        // and clears it.
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNull(video.getParent());
        assertEquals(1, hidden);
        assertNull(main.callbackFunction);
    }
}
