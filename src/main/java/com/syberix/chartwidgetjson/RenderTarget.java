/*
 * Requests that the native chart's controller makes of a chart view: loading or reloading fonts,
 * setting a layer's scroll position and scroll view size, scheduling renders, and posting work to
 * the render thread.
 */
package com.syberix.chartwidgetjson;

/**
 * A view that draws the chart on its own render thread; the controller forwards the native
 * chart's requests to it.
 */
interface RenderTarget {

    void loadFont();

    void setScrollTo(int layer, float xoffset, float yoffset);

    void setScrollviewSize(int layer, boolean scrollableX, boolean scrollableY, float offsetX, float offsetY,
                           float contentWidth, float contentHeight, float viewWidth, float viewHeight,
                           float zoomFactor);

    void postToRenderThread(Runnable r);

    void reLoadFont();

    void setRenderToDirty();

    void renderContinuously();

    void stopRender();
}
