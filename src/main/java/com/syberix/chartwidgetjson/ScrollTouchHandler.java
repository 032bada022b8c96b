/*
 * Turns single-finger drags on one chart layer into clamped scroll offsets for that layer.
 * configure takes the offset and sizes from the native chart and sets the largest offsets the
 * content allows. handleTouch then moves the offset by each event's distance from the previous one
 * and posts the new offset to the render thread. On the first non-move event after a pan, it posts
 * the end of deceleration for the layer.
 */
package com.syberix.chartwidgetjson;

import android.view.MotionEvent;

/**
 * The scroll view of one chart layer. A layer is scrollable once the native chart has sized it
 * with content larger than its view; a pan moves its offset, which goes to the native chart on
 * the render thread, and the end of the pan ends the layer's scrolling there.
 */
final class ScrollTouchHandler {

    private final RenderTarget owner;
    private final int layerIndex;

    private volatile float offsetX, offsetY, maxX, maxY;
    private float lastX, lastY;
    private boolean panning;

    ScrollTouchHandler(RenderTarget owner, int layerIndex) {
        this.owner = owner;
        this.layerIndex = layerIndex;
    }

    /**
     * The content offset, the content size and the view size, as the native chart sends them.
     */
    void configure(float offsetX, float offsetY, float contentWidth, float contentHeight,
                   float viewWidth, float viewHeight, float zoomFactor) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        // Content no larger than the view gives a limit of 0; for example, a content width of 300
        // in a view 400 wide gives max(0, -100) = 0, so that axis never moves.
        this.maxX = Math.max(0, contentWidth - viewWidth);
        this.maxY = Math.max(0, contentHeight - viewHeight);
    }

    /** Returns 1 while this layer pans, else 0. */
    int handleTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            panning = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // With both limits at 0 the layer is not scrollable, so moves are ignored and the
            // method returns 0.
            if (maxX > 0 || maxY > 0) {
                // Dragging right moves the content right, so the offset falls: with lastX 100, x
                // 130 and offset 50 the result is 20, then clamped to the range 0 to maxX.
                offsetX = Math.min(maxX, Math.max(0, offsetX + lastX - x));
                offsetY = Math.min(maxY, Math.max(0, offsetY + lastY - y));
                // These copies are taken now so the posted task sends these values rather than
                // ones written by a later move.
                final float ox = offsetX, oy = offsetY;
                owner.postToRenderThread(() -> chart().setScrollViewOffsetForLayer(layerIndex, ox, oy));
                panning = true;
            }
        } else if (panning) {
            panning = false;
            owner.postToRenderThread(() -> chart().didEndDeceleratingForLayer(layerIndex));
        }
        // The position is stored on every event, including ACTION_DOWN, so the first move's
        // distance is measured from the press point.
        lastX = x;
        lastY = y;
        return panning ? 1 : 0;
    }

    private KLChartLib chart() {
        KGLChartControllerJson controller = owner instanceof TextureChartView
                ? ((TextureChartView) owner).controller : ((GLChartSurfaceView) owner).controller;
        return controller.getNativeLib();
    }
}
