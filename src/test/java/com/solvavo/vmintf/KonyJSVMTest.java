/*
 * Runs scripts in a KonyMain activity built by Robolectric and checks what they return and what
 * the license script saves with kony.ds. Every test begins with an empty request list on the
 * loopback LicenseServer, which refuses every post, so session and metric calls take their refused
 * path. Replies arrive on the main looper, so tests that wait poll a script condition with await
 * while idling that looper, then find the post by its path with request.
 */
package com.solvavo.vmintf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvavo.android.KonyMain;
import com.solvavo.stubs.LicenseServer;
import com.solvavo.vm.LuaNil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class KonyJSVMTest {

    private ActivityController<KonyMain> controller;

    @Before
    public void setUp() throws Exception {
        LicenseServer.start();
        // The list is static, and start returns at once while an earlier test's server still holds
        // the port, so this clear keeps older posts out of request.
        LicenseServer.requests.clear();
        // setup takes the activity through create, start and resume, so the startup scripts have
        // run before any test evaluates code.
        controller = Robolectric.buildActivity(KonyMain.class).setup();
    }

    private static Object js(String source) {
        return KonyJSVM.evaluate(source, "test");
    }

    /** Runs the main looper until the script expression is true (the service calls answer on it). */
    private static void await(String condition) throws InterruptedException {
        // At most 250 rounds, about 5 s; each sleep lets the HTTP reply come in off the main
        // thread before the idle runs what is queued on the main looper.
        for (int i = 0; i < 250 && !Boolean.TRUE.equals(js(condition)); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Evaluating once more after the loop makes a timed-out wait fail with the condition text
        // as its message.
        assertEquals(condition, Boolean.TRUE, js(condition));
    }

    private static String request(String path) {
        for (String request : LicenseServer.requests) {
            // Callers end the prefix with a space so only that exact path matches; the first match
            // wins, and an empty string when none matched makes their contains checks fail.
            if (request.startsWith(path)) {
                return request;
            }
        }
        return "";
    }

    @Test
    public void licenseScriptLoadsAndFreezesKonyLicense() {
        assertEquals(Boolean.TRUE, js("typeof kony.license.startLicenseService == 'function' && Object.isFrozen(kony.license)"));
    }

    @Test
    public void startCapturesASessionThatTheServerRefuses() throws Exception {
        await("kony.ds.read('konyOfflineSessionsCount') != undefined");
        String session = request("/middleware/IST ");
        assertTrue(session, session.contains("konyreportingparams=") && session.contains("\"svcid\":\"RegisterKonySession\"")
                && session.contains("\"aid\":\"solvavoapp\"") && session.contains("\"fid\":\"form\""));
        assertEquals(Boolean.TRUE, js("kony.ds.read('konyUUID')[0] === kony.license.getSessionId()"));
    }

    @Test
    public void launchSendsOneSessionAndAReturnToTheForegroundTheNext() throws Exception {
        // each refused session adds one to the sessions kept offline
        await("kony.ds.read('konyOfflineSessionsCount') != undefined");
        // A further wait gives a second registration time to show up, so an exact count of 1 shows
        // the launch sent only one.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(Boolean.TRUE, js("kony.ds.read('konyOfflineSessionsCount')[0] == 1"));
        controller.pause();
        // back after more than the 30 minutes that make a new session
        js("kony.ds.save([new Date(Date.now() - 1900000).toString()], 'konyLastAccessTime')");
        controller.resume();
        await("kony.ds.read('konyOfflineSessionsCount')[0] == 2");
    }

    @Test
    public void listenersGetTheSessionIdAndTheUserId() {
        js("var seen = []; kony.license.registerChangeListener(function(c) { seen.push(c.sessionId + '/' + c.userId); });"
                + "kony.setUserID('ann');");
        String id = (String) js("kony.license.getSessionId()");
        assertTrue(id.length() > 0);
        // Two notifications are expected, the first before any user id is set (undefined) and the
        // second with ann, both carrying one session id.
        assertEquals(id + "/undefined," + id + "/ann", js("seen.join()"));
        assertEquals("ann", js("kony.ds.read('konyUserID')[0]"));
    }

    @Test
    public void metricReportIsPostedAndKeptWhenRefused() throws Exception {
        js("kony.metric.report('form', {taps: 2})");
        await("kony.ds.read('konyCustomReportData') != undefined");
        String report = request("/middleware/CMS ");
        assertTrue(report, report.contains("\"svcid\":\"CaptureKonyCustomMetrics\"") && report.contains("\"taps\":2"));
    }

    @Test
    public void lifeCycleCallbacksKeepTheLastAccessTime() {
        controller.pause();
        assertTrue(js("kony.ds.read('konyLastAccessTime')[0]") instanceof String);
        controller.get().finish();
        controller.destroy();
        // After finish and destroy the key is gone, so the read gives LuaNil.nil rather than a
        // string.
        assertEquals(LuaNil.nil, js("kony.ds.read('konyLastAccessTime')"));
    }

    @Test
    public void scriptsReachTheImageLibraries() {
        assertEquals(40.0, js("kony.ui.imagingAPI.createImage('placeholder.png').getImageWidth()"));
        assertEquals(30.0, js("new kony.image.Image(kony.ui.imagingAPI.createImage('placeholder')).getImageHeight()"));
        assertEquals(2.0, js("kony.ui.imagingAPI.cropImageInTiles(new kony.image.Image('placeholder'), 2, 1).length"));
        assertEquals(100.0, js("try { kony.ui.imagingAPI.createImage(); } catch (e) { e.code; }"));
    }
}
