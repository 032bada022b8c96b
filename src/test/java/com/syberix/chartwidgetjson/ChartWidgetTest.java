/*
 * Drives the chart widget on the start form of a KonyMain activity built by Robolectric, where a
 * ChartContainer holds the chart view, a GLChartSurfaceView or, for a transparent chart, a
 * TextureChartView, each with a controller that owns a KLChartLib. Tests replace the chart's
 * script event handlers with recorders that append to calls, call the GL renderer's surface and
 * frame methods themselves, dispatch made-up touches, and idle the main looper until an exact
 * number of calls has come. only filters the calls of one kind and then empties the list, so each
 * phase of gestures counts from zero.
 */
package com.syberix.chartwidgetjson;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ChartContainer;
import com.solvavo.vm.Function;

import com.syberix.chartInterfacejson.KGLChartInterfaceJson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

@RunWith(RobolectricTestRunner.class)
public class ChartWidgetTest {

    /**
     * Each handler call as its event name and the arguments after the chart id, such as onSwipe[1,
     * 100, 90]; filled by record's handlers and emptied by only.
     */
    private final List<String> calls = new ArrayList<>();
    private ActivityController<KonyMain> activity;
    private KonyMain main;
    private ViewGroup form;

    /** The chart view of the start's ChartContainer, with a recorder for each of its events. */
    private View startChart() {
        return record(findChart());
    }

    private View findChart() {
        // A fresh activity on every call, so each test gets its own form; the controller is kept
        // for the destroy test.
        main = (activity = Robolectric.buildActivity(KonyMain.class).setup()).get();
        form = (ViewGroup) ((ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        for (int i = 0; ; i++) {
            if (form.getChildAt(i) instanceof ChartContainer) {
                // Child 0 of the first ChartContainer on the form is the chart view itself.
                return ((ChartContainer) form.getChildAt(i)).getChildAt(0);
            }
        }
    }

    private View record(View chart) {
        // Every handler checks the chart id and records the rest. For onCallback the first value
        // is a code per kind, as the assertions show: 0, 1 and 2 for touch down, move and up, then
        // 3 tap, 4 double tap, 5 long press.
        for (final String event : new String[] {"onCallback", "onPinch", "onSwipe", "onScrollDidReachEnd", "onScrollDidReachBegin"}) {
            controller(chart).setEventHandler(event, new Function() {
                @Override
                public Object[] execute(Object[] args) {
                    assertEquals("salesChart", args[0]);
                    calls.add(event + Arrays.asList(args).subList(1, args.length));
                    return null;
                }
            });
        }
        return chart;
    }

    private static KGLChartControllerJson controller(View chart) {
        return chart instanceof TextureChartView ? ((TextureChartView) chart).controller : ((GLChartSurfaceView) chart).controller;
    }

    /** Runs the main looper until n calls have come, the render thread's included. */
    private void await(int n) throws InterruptedException {
        // At most 300 rounds, about 3 s; the sleep gives the render thread time to hand over its
        // calls, and the idle runs what the main looper holds.
        for (int i = 0; i < 300 && calls.size() < n; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(calls.toString(), n, calls.size());
    }

    /** The calls of one kind, in the order they came. */
    private String only(String kind) {
        List<String> of = new ArrayList<>();
        for (String call : calls) {
            // kind goes into a regex group, so doubleTap|longPress keeps both kinds, and it may
            // match anywhere in the recorded text; the order of arrival is kept.
            if (call.matches(".*(" + kind + ").*")) {
                of.add(call);
            }
        }
        // Every call is dropped, matching or not, so the next await counts from zero; callers must
        // await a whole phase first or its late calls spill into the next.
        calls.clear();
        return of.toString();
    }

    private static boolean touch(View v, long down, int action, float x, float y) {
        // One pointer at (x, y); all events of one gesture share the down time, while the event
        // time is now.
        return v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private static void pinch(View v, long down, int action, float span) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // The pointers sit at 160 - span and 160 + span on y = 90, so they are 2 * span apart:
        // spans 40, 80 and 120 put them 80, 160 and 240 pixels apart.
        coords[0].x = 160 - span;
        coords[1].x = 160 + span;
        coords[0].y = coords[1].y = 90;
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void idle(int ms) {
        // Advances the main looper's clock by ms and runs what comes due, so gesture timeouts pass
        // without real waiting.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Touch, tap, double tap, long press, swipe, a pan to both ends of the scrolling layer, pinch. */
    private void gestures(View chart, Runnable frame) throws Exception {
        long t = SystemClock.uptimeMillis();
        touch(chart, t, MotionEvent.ACTION_DOWN, 50, 60);
        touch(chart, t, MotionEvent.ACTION_MOVE, 50, 62);
        touch(chart, t, MotionEvent.ACTION_UP, 50, 62);
        idle(400);
        // Four calls: the down, move and up touches, then the tap, reported at the down point (50,
        // 60) rather than where the finger lifted.
        await(4);
        assertEquals("[onCallback[3, tap, 0, 50, 60.0]]", only("tap"));
        touch(chart, t = SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 70, 80);
        touch(chart, t, MotionEvent.ACTION_UP, 70, 80);
        idle(100);
        touch(chart, t = SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 70, 80);
        touch(chart, t, MotionEvent.ACTION_UP, 70, 80);
        idle(400);
        touch(chart, t = SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 90, 100);
        // The finger stays down through 1000 ms of looper time, well past Android's long-press
        // timeout.
        idle(1000);
        touch(chart, t, MotionEvent.ACTION_UP, 90, 100);
        // Eight calls: six touches from the three down-up pairs, then doubleTap and longPress.
        await(8);
        assertEquals("[onCallback[4, doubleTap, 0, 70, 80.0], onCallback[5, longPress, 0, 90, 100.0]]", only("doubleTap|longPress"));
        // A 200-pixel leftward drag over about 40 ms of looper time; the five calls are four
        // touches and one swipe, code 1, reported at the up point.
        touch(chart, t = SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 300, 90);
        idle(20);
        touch(chart, t, MotionEvent.ACTION_MOVE, 200, 90);
        idle(20);
        touch(chart, t, MotionEvent.ACTION_MOVE, 100, 90);
        touch(chart, t, MotionEvent.ACTION_UP, 100, 90);
        await(5);
        assertEquals("[onSwipe[1, 100, 90]]", only("Swipe"));
        touch(chart, t = SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 300, 90);
        touch(chart, t, MotionEvent.ACTION_MOVE, 200, 90);
        // The drag to -2000 runs the scrolling layer past its end and the chart takes the move
        // (true); the drag back to 3000 runs it past its beginning.
        assertTrue(touch(chart, t, MotionEvent.ACTION_MOVE, -2000, 90));
        touch(chart, t, MotionEvent.ACTION_MOVE, 3000, 90);
        touch(chart, t, MotionEvent.ACTION_UP, 3000, 90);
        // This frame lets the renderer act on what the moves queued, and only then do the two
        // reach events come, end first.
        frame.run();
        await(7);
        assertEquals("[onScrollDidReachEnd[], onScrollDidReachBegin[]]", only("Reach"));
        touch(chart, t = SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 120, 90);
        // The second finger, pointer index 1 as carried in the action's index bits, goes down 80
        // pixels from the first; the two moves spread them to 160 and then 240.
        pinch(chart, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40);
        idle(20);
        pinch(chart, t, MotionEvent.ACTION_MOVE, 80);
        frame.run();
        idle(20);
        pinch(chart, t, MotionEvent.ACTION_MOVE, 120);
        frame.run();
        pinch(chart, t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 120);
        frame.run();
        touch(chart, t, MotionEvent.ACTION_UP, 40, 90);
        await(6);
        // Three pinch calls, coded 1, 2 and then 0 once the second finger lifts; the other three
        // of the six awaited calls are not pinches.
        assertEquals("[onPinch[1, 100], onPinch[2, 100], onPinch[0, 100]]", only("Pinch"));
    }

    @Test
    public void showsTheChartFromItsDataOnceTheSurfaceIsReady() {
        GLChartSurfaceView chart = (GLChartSurfaceView) startChart();
        int side = Math.max(main.getResources().getDisplayMetrics().heightPixels, main.getResources().getDisplayMetrics().widthPixels);
        // The chart is half the longer screen side less 100 high; a longer side of 470 gives (470
        // - 100) * 0.5 = 185, the height the tests give the surface.
        assertEquals((int) ((side - 100) * 0.5f), chart.getLayoutParams().height);
        ChartContainer container = (ChartContainer) chart.getParent();
        container.setPadding(new int[] {1, 2, 3, 4});
        assertArrayEquals(new int[] {1, 2, 3, 4}, new int[] {container.getPaddingLeft(),
                container.getPaddingTop(), container.getPaddingRight(), container.getPaddingBottom()});
        // The renderer is driven by hand with null GL arguments; creating and sizing the surface
        // builds no draw entities, as the next check shows.
        chart.renderer.onSurfaceCreated(null, null);
        chart.renderer.onSurfaceChanged(null, 320, 185);
        assertEquals(0, chart.controller.nativeLib.isCGLDrawEntitiesCreated());
        chart.renderer.onDrawFrame(null);
        // two fonts built into atlases, the data applied and a frame painted
        assertEquals(2, chart.controller.nativeLib.isCGLDrawEntitiesCreated());
        // Layer 0's rectangle equals the 320 by 185 surface, compared with zero tolerance.
        assertArrayEquals(new float[] {0, 0, 320, 185}, chart.controller.nativeLib.getLayerRect(0), 0);
    }

    @Test
    public void touchesReachTheRendererInOrderAndAnUntakenMoveGoesBackToTheParent() throws Exception {
        GLChartSurfaceView chart = (GLChartSurfaceView) startChart();
        long t = SystemClock.uptimeMillis();
        touch(chart, t, MotionEvent.ACTION_DOWN, 10, 20);
        // no layer is sized yet, so none takes the move
        assertFalse(touch(chart, t, MotionEvent.ACTION_MOVE, 30, 20));
        touch(chart, t, MotionEvent.ACTION_UP, 30, 20);
        await(3);
        assertEquals("[onCallback[0, touch, 0, 10, 20.0], onCallback[1, touch, 0, 30, 20.0], onCallback[2, touch, 0, 30, 20.0]]", only("touch"));
    }

    @Test
    public void theStartShowsTheLastEventItsChartSent() throws Exception {
        // findChart without record leaves the app's own handlers in place; the TextView right
        // after the ChartContainer shows the last event with every argument, chart id first.
        View chart = findChart();
        TextView status = (TextView) form.getChildAt(form.indexOfChild((View) chart.getParent()) + 1);
        touch(chart, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 20);
        for (int i = 0; i < 300 && status.length() == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("onCallback [salesChart, 0, touch, 0, 10, 20.0]", status.getText().toString());
    }

    /** Waits until the GL thread has run what was queued on it. */
    private static void runQueued(GLSurfaceView chart) {
        CountDownLatch queued = new CountDownLatch(1);
        // The latch opens when the GL thread runs this runnable, and queued events run in order,
        // so everything queued earlier has run by then; await has no timeout, so a thread that
        // never runs it blocks the test.
        chart.queueEvent(queued::countDown);
        try {
            queued.await();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void callbacksReachTheAppAndStopPaintAndFontReloadWork() throws Exception {
        final GLChartSurfaceView chart = (GLChartSurfaceView) startChart();
        chart.renderer.onSurfaceCreated(null, null);
        chart.renderer.onSurfaceChanged(null, 320, 185);
        // the host runs the queued events before it draws a frame
        Runnable frame = () -> {
            runQueued(chart);
            chart.renderer.onDrawFrame(null);
        };
        gestures(chart, frame);
        // While a finger is down the view renders continuously; after the up and its frame it goes
        // back to rendering only when dirty.
        touch(chart, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 20);
        frame.run();
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, chart.getRenderMode());
        touch(chart, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 20);
        frame.run();
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, chart.getRenderMode());
        // new properties naming a third font: the renderer asks for the fonts again
        KGLChartDataJson data = chart.controller.getData();
        data.jsonProperties = data.jsonProperties.replace("\"fonts\":[", "\"fonts\":[\"serif-ITALIC-12\",");
        // The count rising from 2 to 5 after two frames shows the changed properties were applied
        // and the fonts built again.
        data.setProperties = true;
        frame.run();
        frame.run();
        assertEquals(5, chart.controller.nativeLib.isCGLDrawEntitiesCreated());
    }

    @Test
    public void newParamsPropertiesAndDataChangeWhatTheChartAnswers() {
        GLChartSurfaceView chart = (GLChartSurfaceView) startChart();
        KLChartLib lib = chart.controller.nativeLib;
        KGLChartDataJson data = chart.controller.getData();
        lib.willCreateGLContext();
        chart.renderer.onSurfaceCreated(null, null);
        lib.didLoadImageResources();
        chart.renderer.onSurfaceChanged(null, 320, 185);
        // a first frame without data, then data added
        data.setData = false;
        chart.renderer.onDrawFrame(null);
        assertEquals(0, lib.isCGLDrawEntitiesCreated());
        // Adding the data layer directly, without a frame, brings the count to 2.
        lib.AddDataValues(data.jsonDatalayer);
        assertEquals(2, lib.isCGLDrawEntitiesCreated());
        // UpdateChartParams takes raw JSON text; both replaced values, chartHeight 30 and layers
        // 3, read back at once.
        lib.UpdateChartParams(data.jsonProperties.replace("\"chartHeight\":50", "\"chartHeight\":30").replace("\"layers\":2", "\"layers\":3"));
        assertEquals(30, lib.GetChartHeight());
        assertEquals(3, lib.GetNoOfLayers());
        // a third font: all three are built again
        data.jsonProperties = data.jsonProperties.replace("\"fonts\":[", "\"fonts\":[\"serif-ITALIC-12\",");
        // The setter alone changes nothing visible: only after the touch and runQueued is the
        // height back to the stored 50 and the count at 5, so the stored properties are applied on
        // the GL thread.
        lib.SetChartPropertiesValues(data);
        touch(chart, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 20);
        runQueued(chart);
        assertEquals(50, lib.GetChartHeight());
        assertEquals(5, lib.isCGLDrawEntitiesCreated());
        assertEquals(20, lib.GetCallbackValue());
        // An offset of 5000 on layer 1 lies past its end and sets the flag to 1; offset 0 clears
        // it again.
        lib.setScrollViewOffsetForLayer(1, 5000, 0);
        assertEquals(1, lib.GetCallbackScrollDidReachEnd());
        lib.setScrollViewOffsetForLayer(1, 0, 0);
        assertEquals(0, lib.GetCallbackScrollDidReachEnd());
    }

    /** A second chart on the start's form, a transparent one, so drawn by a TextureChartView on its thread. */
    private TextureChartView textureChart() throws Exception {
        // The same chart.json asset with transparent set, under the same id salesChart so record's
        // check holds; attachChart puts the chart view in as child 0.
        JSONObject json = new JSONObject(new String(main.getAssets().open("chart.json").readAllBytes(), "UTF-8"));
        json.getJSONObject("properties").put("transparent", true);
        ChartContainer container = new ChartContainer(main, new KGLChartInterfaceJson(json.getJSONObject("properties").toString(),
                json.getJSONObject("data").toString(), json.getJSONObject("events").toString()), "salesChart");
        container.attachChart();
        form.addView(container);
        TextureChartView chart = (TextureChartView) record(container.getChildAt(0));
        // The texture is supplied by hand, texture name 0, at the 320 by 185 size used throughout.
        chart.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 185);
        return chart;
    }

    @Test
    public void theTextureViewDrawsThroughItsRenderThread() throws Exception {
        startChart();
        TextureChartView chart = textureChart();
        for (int i = 0; i < 300 && chart.controller.nativeLib.isCGLDrawEntitiesCreated() == 0; i++) {
            Thread.sleep(10);
        }
        assertEquals(2, chart.controller.nativeLib.isCGLDrawEntitiesCreated());
        // frames on the render thread, as the app asks for them, until the renderer answers
        gestures(chart, () -> {
            // Each frame asks for continuous rendering and waits up to 50 rounds of 20 ms,
            // returning as soon as a new call has been recorded.
            int n = calls.size();
            for (int i = 0; i < 50 && calls.size() == n; i++) {
                chart.renderContinuously();
                LockSupport.parkNanos(20000000);
                ShadowLooper.idleMainLooper();
            }
        });
        // stopContinuousPaint puts the thread back to waiting for work
        for (int i = 0; i < 300 && chart.renderThread.getState() != Thread.State.WAITING; i++) {
            Thread.sleep(10);
        }
        assertEquals(Thread.State.WAITING, chart.renderThread.getState());
        // Thread and library are taken first, since stopRender must have ended the thread and
        // freed the draw entities by the time it returns.
        RenderThread thread = chart.renderThread;
        KLChartLib lib = chart.controller.nativeLib;
        chart.stopRender();
        assertFalse(thread.isAlive());
        assertEquals(0, lib.isCGLDrawEntitiesCreated());
    }

    @Test
    public void destroyingTheActivityStopsAndFreesItsCharts() throws Exception {
        KLChartLib gl = controller(startChart()).nativeLib;
        TextureChartView chart = textureChart();
        KLChartLib texture = chart.controller.nativeLib;
        Thread thread = chart.renderThread;
        activity.destroy();
        // Destroying the activity must drop both charts' libraries from Nativemanager.table and
        // end the texture chart's render thread.
        assertFalse(Nativemanager.table.containsValue(gl) || Nativemanager.table.containsValue(texture));
        assertFalse(thread.isAlive());
    }

    @Test
    public void swipeDirectionFollowsThe120PxAnd200PxPerSecondRule() {
        // From (400, 400), speeds in px/s: 150 px left at 300 gives 1, right 2, 150 px up and left
        // at 300 each way 3, down 4. A 100 px move misses the 120 px distance and 150 px/s misses
        // the 200 px/s speed, both giving 0.
        MotionEvent start = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 400, 0);
        assertEquals(1, GlGestureListener.swipeDirection(start, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 250, 400, 0), 300, 0));
        assertEquals(2, GlGestureListener.swipeDirection(start, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 550, 400, 0), 300, 0));
        assertEquals(3, GlGestureListener.swipeDirection(start, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 250, 250, 0), 300, 300));
        assertEquals(4, GlGestureListener.swipeDirection(start, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 400, 550, 0), 0, 300));
        assertEquals(0, GlGestureListener.swipeDirection(start, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, 400, 0), 300, 0));
        assertEquals(0, GlGestureListener.swipeDirection(start, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 250, 400, 0), 150, 0));
    }

    @Test
    public void fontAtlasClampsTheSizeAndItsGlyphTableFitsAfterThePixels() {
        for (final boolean latin : new boolean[] {false, true}) {
            final ByteBuffer[] atlas = new ByteBuffer[1];
            final int[] size = new int[2];
            // Run for both answers of GetLatinaAlphabets; the anonymous library only captures what
            // is handed to CreateFTFont. Size 100 is asked for, and the trailer reports a font
            // height of 80.
            new FontAtlasBuilder().buildFontTexture("serif-BOLD-100", new KLChartLib() {
                @Override
                public boolean GetLatinaAlphabets() {
                    return latin;
                }

                @Override
                public void CreateFTFont(String fontName, byte[] data, int width, int height) {
                    atlas[0] = ByteBuffer.wrap(data);
                    size[0] = width;
                    size[1] = height;
                }
            });
            ByteBuffer data = atlas[0];
            int end = data.capacity();
            // The buffer is exactly width * height pixels of 4 bytes each; the glyph table and
            // trailer live inside it, after the pixel rows.
            assertEquals(size[0] * size[1] * 4, end);
            // the trailer, written backwards: width, height, 32, font height, characters
            int[] trailer = new int[5];
            for (int i = 0; i < 5; i++) {
                // reverseBytes because ByteBuffer reads big-endian and these ints are stored the
                // other way round; the trailer's first int is the 512-pixel width.
                trailer[i] = Integer.reverseBytes(data.getInt(end - 4 - 4 * i));
            }
            assertEquals(512, trailer[0]);
            assertEquals(80, trailer[3]);
            // The character count is 2 * glyphs + 1, so 193, for example, gives 96 glyphs; pixels
            // is the rows used times 512 times 4 bytes.
            int glyphs = (trailer[4] - 1) / 2;
            int pixels = trailer[1] * 512 * 4;
            // The texture has one row more than the pixel rows, two with Latin alphabets, and the
            // table sits in that space.
            assertEquals(latin ? 2 : 1, size[1] - trailer[1]);
            // The 20-byte trailer and a 20-byte entry per glyph must all fit after the pixels.
            assertTrue(end - 20 - 20 * glyphs >= pixels);
            // the last glyph, the rupee sign, is coded 226
            assertEquals(226, Integer.reverseBytes(data.getInt(end - 24 - 20 * (glyphs - 1))));
        }
    }
}
