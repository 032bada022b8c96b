/*
 * Hosts an OpenGL chart on a GLSurfaceView: drawing is done by a ChartRenderer on the GL thread,
 * and touch input is split three ways. Every event first goes to a GestureDetector, whose
 * GlGestureListener turns taps, long presses and flings into work. Single-pointer down, move, up
 * and cancel are queued to the GL thread as GlTouch tasks and also fed to one ScrollTouchHandler
 * per chart layer. Other events go to a ScaleGestureDetector, whose GlScaleListener writes the
 * shared scale, focusX, focusY and pinchState fields that the pinch tasks read. The RenderTarget
 * methods let the controller queue work, reload fonts and switch between continuous and on-demand
 * rendering.
 */
package com.syberix.chartwidgetjson;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

final class GLChartSurfaceView extends GLSurfaceView implements RenderTarget {

    /**
     * Gives access to the native library, which supplies the layer count, the scrolling layers,
     * the z-order and the gesture callbacks; the listeners reach it through this field.
     */
    KGLChartControllerJson controller;

    /**
     * Lives on the GL thread; every queued task reaches the chart through this renderer.
     */
    ChartRenderer renderer;

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    /**
     * Running pinch scale: each scale step multiplies it, and the pinch end sets it back to 1.0,
     * e.g. factors 1.1 then 1.2 give 1.32.
     */
    float scale = 1.0f;
    /**
     * Latest pinch focus in view pixels, written by GlScaleListener on the touch thread and read
     * by the pinch tasks.
     */
    float focusX = 1, focusY = 1;
    /**
     * Set by GlScaleListener: 1 at pinch start, 2 while scaling, 0 after the end.
     */
    int pinchState;

    /*To identify single touch operation and donot allow transition to multi tuch operation from pan*/
    private boolean singleTouch = true;

    /**
     * One ScrollTouchHandler per chart layer, indexed by layer number; the list is untyped, so
     * every read casts.
     */
    private ArrayList layers;

    private boolean zOrderTop = true;

    /**
     * System.nanoTime of the last down or accepted move; onTouchEvent compares it against a 300 ms
     * window.
     */
    private long lastTouchTime;

    public GLChartSurfaceView (Context context, KGLChartControllerJson controller) {

        super(context);

        this.controller = controller;

        // True on API level 5 and up; older devices get only the EGL config, with no translucent
        // format and no z-order setting.
        final boolean useBackingSurface = Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR ? false : true;

        zOrderTop = this.controller.getNativeLib().GetChartZordertop();


        if (useBackingSurface) {
            // 8 bits per RGBA channel, 16-bit depth and no stencil. Together with the TRANSLUCENT
            // holder format, the alpha channel lets whatever is behind the chart show through. The
            // config chooser must be set before setRenderer is called.
            setEGLConfigChooser(8, 8, 8, 8, 16, 0);
            getHolder().setFormat(PixelFormat.TRANSLUCENT);

            // The native flag chooses between placing the surface above the window
            // (setZOrderOnTop) and above other media surfaces only (setZOrderMediaOverlay).
            if (zOrderTop)
                this.setZOrderOnTop(true);
            else
                this.setZOrderMediaOverlay(true);

        }
        else {
            setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        }

        // The listeners keep this view so they can reach the renderer, the controller and the
        // shared pinch fields.
        gestureDetector = new GestureDetector(context, new GlGestureListener(this));
        scaleDetector = new ScaleGestureDetector(context, new GlScaleListener(this));

        renderer = new ChartRenderer(controller);
        // Starts the GL thread; from here on, queueEvent tasks run there.
        setRenderer(renderer);

        createLayers();
    }

    /**
     * Builds the per-layer scroll handlers. A reported count of 0 still yields one handler, and 3
     * layers give handlers for indices 0, 1 and 2.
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

        // Scrollable layer indices arrive as a JSON array string such as [0,2]. A malformed string
        // is printed, and the handlers stay as built.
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
        // Runs on the calling thread, whereas reLoadFont queues the reload to the GL thread.
        renderer.loadFontResources();
    }

    @Override
    public void setScrollTo(int layer, float xoffset, float yoffset) {

        if (layer < layers.size()) {
            ScrollTouchHandler handler = (ScrollTouchHandler) layers.get(layer);
        }
    }

    @Override
    public void setScrollviewSize(int layer, boolean scrollableX, boolean scrollableY, float offsetX, float offsetY, float contentWidth, float contentHeight, float viewWidth,
                                  float viewHeight, float zoomFactor) {

        // Indices at or beyond the layer count are ignored; otherwise the layer's handler gets the
        // offsets, the content and view sizes, and the zoom.
        if (layer < layers.size()) {
            ScrollTouchHandler handler = (ScrollTouchHandler) layers.get(layer);
            if (handler != null)
                handler.configure(offsetX, offsetY, contentWidth, contentHeight, viewWidth, viewHeight, zoomFactor);
        }
    }

    @Override
    public void postToRenderThread(Runnable r) {
        // Runs r later on the GL thread, after tasks already queued such as touch and pinch tasks.
        queueEvent(r);
    }

    @Override
    public void reLoadFont() {
        queueEvent(new GlRenderRequestTask(this));
    }

    @Override
    public void setRenderToDirty() {
        // In on-demand mode, frames are drawn only when requested, as onTouchEvent does on touch
        // up.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void renderContinuously() {
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    @Override
    public void stopRender() {
        // Used only by texture view
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Every touch switches to continuous rendering so the chart keeps drawing through the
        // gesture; going back needs a call to setRenderToDirty.
        this.setRenderMode(RENDERMODE_CONTINUOUSLY);

        float touchX = event.getX();
        float touchY = event.getY();

        // Claims the gesture from scrolling parents; it is released below when a move comes too
        // late or no layer takes it.
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);

        // Sees every event, including those the branches below return early on, so taps, long
        // presses and flings are detected whatever follows.
        gestureDetector.onTouchEvent(event);

        // Pointer counts need API level 5; earlier devices are treated as single-touch.
        int pointerCount = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR ? event.getPointerCount() : 1;

        if (pointerCount <= 1) {
            // Dropping back to one pointer re-arms the one-time multi-touch task below.
            singleTouch = true;

            /* Handle first touch properly */
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                // Queued to the GL thread, while the layers handle the same event right away on
                // the touch thread.
                queueEvent(new GlTouchDownTask(this,touchX,touchY));


                for (int i = 0; i < layers.size(); i++) {
                    ScrollTouchHandler handler = (ScrollTouchHandler) layers.get(i);
                    handler.handleTouch(event);
                }

                // Starts the 300 ms window for the first move.
                lastTouchTime = System.nanoTime();
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                queueEvent(new GlTouchMoveTask(this,touchX,touchY));

                boolean confirmPan = false;

                // A move within 300 ms of the previous down or accepted move keeps the gesture and
                // restarts the window. E.g. down at 0 ms, a move at 200 ms is accepted, and a move
                // at 550 ms is 350 ms late and goes to the parent.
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
                        // Returning false after allowing interception lets the parent take the
                        // gesture; without a parent, the view keeps it by returning true.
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

                // Cancel is treated as an up, so the renderer and the layers both see the touch
                // end.
                queueEvent(new GlTouchUpTask(this, touchX, touchY));

                for (int i = 0; i < layers.size(); i++) {
                    ScrollTouchHandler handler = (ScrollTouchHandler) layers.get(i);
                    handler.handleTouch(event);
                }

                // Asks for a frame after the touch ends.
                requestRender();
                return true;
            }
        } else {
            // else we have a definite multi touch
            if (singleTouch) {
                // Sent once per multi-touch gesture, because singleTouch stays false until an
                // event with one pointer arrives.
                queueEvent(new GlMultiTouchTask(this,touchX,touchY));
                singleTouch = false;
            }
        }

        // Only events not returned above reach here: multi-pointer events, and single-pointer
        // actions other than down, move, up and cancel.
        boolean handled = scaleDetector.onTouchEvent(event);

        if (!handled) {
            handled = super.onTouchEvent(event);
        }

        return handled;
    }


}
