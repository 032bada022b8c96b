/*
 * Hosts the chart on a TextureView, with its own RenderThread drawing into the SurfaceTexture, and
 * routes touches the same way GLChartSurfaceView does. The thread is created in
 * onSurfaceTextureAvailable and stopped in onSurfaceTextureDestroyed. Work for it, from touches,
 * pinches, resizes, font reloads and render-mode changes, goes through enqueue into its eventQueue
 * as small Texture task objects. Tasks posted while renderThread is null are dropped. Gestures go
 * to ChartGestureListener and TextureScaleListener, which share the scale, focus and pinchState
 * fields, and to one ScrollTouchHandler per chart layer.
 */
package com.syberix.chartwidgetjson;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public final class TextureChartView extends TextureView implements TextureView.SurfaceTextureListener, RenderTarget {
    /**
     * Gives access to the native library for layer setup, pinch and context-loss calls; it is null
     * after stopRender.
     */
    KGLChartControllerJson controller;

    /**
     * Null until the surface is available, and again after stopRender; enqueue checks for this,
     * but loadFont needs it to be set.
     */
    RenderThread renderThread;

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    /**
     * Running pinch scale written by TextureScaleListener: each step multiplies it, and the pinch
     * end resets it to 1.0.
     */
    float scale = 1.0f;
    float focusX = 1, focusY = 1;
    /**
     * 1 at pinch start, 2 while scaling, 0 after the end.
     */
    int pinchState;

    /*To identify single touch operation and donot allow transition to multi tuch operation from pan*/
    private boolean singleTouch = false;

    /**
     * One ScrollTouchHandler per chart layer, indexed by layer number; the list is untyped, so
     * every read casts.
     */
    private ArrayList layers;

    /**
     * System.nanoTime of the last down or accepted move, used for the 300 ms move window.
     */
    private long lastTouchTime;

    public TextureChartView (Context context, final KGLChartControllerJson controller) {
        super(context);

        // This view's own surface callbacks start and stop the render thread.
        setSurfaceTextureListener(this);

        this.controller = controller;

        // Non-opaque, so content behind the view shows through transparent chart pixels.
        setOpaque(false);

        gestureDetector = new GestureDetector(context, new ChartGestureListener(this));
        scaleDetector = new ScaleGestureDetector(context, new TextureScaleListener(this));

        createLayers();
    }



    @Override
    public void onSurfaceTextureAvailable (SurfaceTexture surface, int width, int height) {

        // A new thread is created for each surface, and the resize queued right after start gives
        // it the initial size.
        renderThread = new RenderThread(surface, controller);
        renderThread.start();
        queueResize(width, height);

    }

    private void queueResize(final int width, final int height) {
        enqueue(new TextureResizeTask(this, width, height));
    }

    @Override
    public void onSurfaceTextureSizeChanged (SurfaceTexture surface, int width, int height) {
        // Ignored before a surface exists; otherwise it queues the new size, a switch to
        // continuous rendering and a startContinuousRender request.
        if (renderThread != null) {
            queueResize(width, height);

            renderContinuously();
            renderOnce();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed (SurfaceTexture surface) {
        // After stopRenderLoop, join blocks the calling thread until the render thread ends; an
        // interrupt is printed, and the method carries on.
        if (renderThread != null) {
            renderThread.stopRenderLoop();
            try {
                renderThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // important to notify that context is lost
        controller.getNativeLib().notifyContextLost();

        // Returning true tells TextureView it may release the SurfaceTexture.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated (SurfaceTexture surface) {
    }



    /**
     * Queues TextureRenderOnceTask, which calls startContinuousRender on the render thread; it
     * runs after a resize and after a touch up.
     */
    private void renderOnce() {
        enqueue(new TextureRenderOnceTask(this));
    }

    /**
     * Builds the per-layer scroll handlers; a reported count of 0 still yields one handler, and 2
     * layers give handlers for indices 0 and 1.
     */
    private void createLayers() {
        int layerCount = controller.getNativeLib().GetNoOfLayers();

        if(layerCount == 0)
            layerCount = 1;

        layers = new ArrayList();

        for (int i = 0; i < layerCount; i++) {

            ScrollTouchHandler handler = new ScrollTouchHandler(this, i);

            layers.add(handler);
        }

        // Scrollable layer indices arrive as a JSON array string; a malformed string is printed,
        // and the handlers stay as built.
        if(controller.getNativeLib().isScrollingNeeded() > 0) {
            String scrollableLayers = controller.getNativeLib().getScrollingLayersIndices();
            try {
                JSONArray jArr = new JSONArray(scrollableLayers);
                for(int i = 0; i < jArr.length(); i++) {
                    int layerIndex = jArr.getInt(i);
                    ScrollTouchHandler handler = (ScrollTouchHandler) layers.get(layerIndex);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }


    @Override
    public void loadFont() {
        // Runs on the caller's thread, whereas reLoadFont queues the reload to the render thread.
        renderThread.loadFonts();
    }


    @Override
    public void setScrollTo (int layerIndex, float xoffset, float yoffset) {
        if (layerIndex < layers.size()) {
            ScrollTouchHandler handler = (ScrollTouchHandler) layers.get(layerIndex);
        }
    }

    @Override
    public void setScrollviewSize (int layerIndex, boolean scrollableX, boolean scrollableY,float offsetX, float offsetY, float contentWidth, float contentHeight, float viewWidth,
                                   float viewHeight,float zoomFactor) {
        // Indices at or beyond the layer count are ignored; otherwise the handler gets the
        // offsets, the content and view sizes, and the zoom.
        if (layerIndex < layers.size()) {
            ScrollTouchHandler handler = (ScrollTouchHandler) layers.get(layerIndex);
            if (handler != null)
                handler.configure(offsetX, offsetY, contentWidth, contentHeight, viewWidth, viewHeight, zoomFactor);
        }
    }

    @Override
    public void postToRenderThread (Runnable r) {
        // Dropped when the surface is not yet available or rendering was stopped.
        enqueue(r);
    }

    @Override
    public void reLoadFont() {
        enqueue(new TextureRenderRequestTask(this));
    }


    /**
     * Adds the task while holding the render thread's monitor, then calls notifyAll so a loop
     * waiting on that monitor wakes for it. A null task, or any task while renderThread is null,
     * is dropped.
     */
    public void enqueue(final Runnable r) {
        if (r != null && renderThread != null) {

            synchronized (renderThread) {
                renderThread.eventQueue.add(r);
                renderThread.notifyAll();
            }
        }
    }

    @Override
    public void setRenderToDirty() {
        // The mode changes when the render thread reaches this task, not immediately.
        enqueue(new TextureSetRenderWhenDirtyTask(this));
    }

    @Override
    public void renderContinuously() {
        enqueue(new TextureSetRenderContinuousTask(this));
    }

    @Override
    public void stopRender() {

        // Stops the render thread as a destroyed surface does, and takes no more surface
        // callbacks. From here on, enqueue drops every task.
        onSurfaceTextureDestroyed(getSurfaceTexture());
        setSurfaceTextureListener(null);
        this.renderThread = null;
        this.controller = null;

    }

    @Override
    protected void finalize() {
        this.renderThread = null;
        this.controller = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Every touch queues a switch to continuous rendering.
        renderContinuously();

        float touchX = event.getX();
        float touchY = event.getY();

        // Claims the gesture from scrolling parents; it is released below when a move comes too
        // late or no layer takes it.
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);

        // Sees every event, so taps, long presses and flings are detected even on events returned
        // early below.
        gestureDetector.onTouchEvent(event);

        // Pointer counts need API level 5; earlier devices are treated as single-touch.
        int pointerCount = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR ? event.getPointerCount() : 1;

        if (pointerCount <= 1) {
            // One pointer re-arms the one-time multi-touch task below.
            singleTouch = true;

            /* Handle first touch properly */
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                // Queued for the render thread, while the layers handle the same event
                // immediately.
                enqueue(new TextureTouchDownTask(this, touchX,touchY));

                for (int i = 0; i < layers.size(); i++) {
                    ScrollTouchHandler handler = (ScrollTouchHandler) layers.get(i);
                    handler.handleTouch(event);
                }

                lastTouchTime = System.nanoTime();
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                enqueue(new TextureTouchMoveTask(this, touchX, touchY));

                boolean confirmPan = false;

                // Moves within 300 ms of the previous down or accepted move keep the gesture and
                // restart the window. E.g. down at 0 ms, a move at 250 ms is kept, and a move at
                // 600 ms is 350 ms late and goes to the parent.
                if (System.nanoTime() - lastTouchTime < 300000000) {
                    lastTouchTime = System.nanoTime();
                    for (int i = 0; i < layers.size(); i++) {
                        ScrollTouchHandler handler = (ScrollTouchHandler) layers.get(i);

                        /* If any layer handles the move, keep the touch in this view */
                        if (handler.handleTouch(event) == 1) {
                            confirmPan = true;
                            break;
                        }
                    }
                } else {
                    // Too long since the last touch: give the gesture back to the parent
                    if (getParent() != null) {
                        // Returning false after allowing interception hands the gesture to the
                        // parent; with no parent, the view keeps it.
                        getParent().requestDisallowInterceptTouchEvent(false);
                        return false;
                    }
                    return true;
                }

                if (!confirmPan && getParent() != null) { // No layer took the move
                    getParent().requestDisallowInterceptTouchEvent(false);

                    return false;
                }
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                // Cancel is treated as an up, so the render thread and the layers both see the
                // touch end.
                enqueue(new TextureTouchUpTask(this, touchX, touchY));

                for (int i = 0; i < layers.size(); i++) {
                    ScrollTouchHandler handler = (ScrollTouchHandler) layers.get(i);
                    handler.handleTouch(event);
                }

                // Queued after the up task, so the render thread handles the release first.
                renderOnce();
                return true;
            }
        } else {
            // else we have a definite multi touch
            if (singleTouch) {
                // Sent once per multi-touch gesture, because singleTouch stays false until an
                // event with one pointer arrives.
                enqueue(new TextureMultiTouchTask(this, touchX, touchY));
                singleTouch = false;
            }
        }

        // Only events not returned above reach here: multi-pointer events, and single-pointer
        // actions other than down, move, up and cancel.
        boolean handled = scaleDetector.onTouchEvent(event);

        if (!handled)
            handled = super.onTouchEvent(event);

        return handled;
    }
}
