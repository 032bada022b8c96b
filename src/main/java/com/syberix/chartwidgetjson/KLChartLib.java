/*
 * Java side of the native chart library: it loads the library, holds the native handle created in
 * KLChartinit, and wraps each native method so callers pass no handle. Several data and property
 * setters also ask the controller to render. Calls in the other direction arrive through plain
 * methods that forward to the controller, reached from Nativemanager by handle lookup. KLChartinit
 * must run before any wrapper, since until then the handle is 0 and controller is null.
 */
package com.syberix.chartwidgetjson;

import android.content.Context;

public class KLChartLib {
    static {
        // Runs once when the class is initialised, so every native method is bound before its
        // first call.
        System.loadLibrary("KLChartWidgetNeXt");
    }

    /**
     * Opaque value from nativeInit; it identifies this chart in native calls and serves as its key
     * in Nativemanager's table.
     */
    private long nativeHandle;
    KGLChartControllerJson controller;

    public KLChartLib() {
    }

    /**
     * Sets controller first, because the render-requesting wrappers dereference it, then creates
     * the native chart and registers this object so Nativemanager's static methods can find it by
     * handle.
     */
    public void KLChartinit(KGLChartControllerJson ctrl) {
        controller = ctrl;
        nativeHandle = nativeInit();
        Nativemanager.getInstance().addDVWidget(nativeHandle, this);
    }

    public native long nativeInit();

    public native void nativeSetExternalStorageDirectory(long handle, String path);

    // Native rendering
    public native void didLoadImageResources(long handle);

    public native void Paint(long handle);

    /**
     * ChartRenderer calls this at the end of every onDrawFrame, after pending properties, data and
     * pinch are applied.
     */
    public void Paint() {
        Paint(nativeHandle);
    }

    public native void PaintLayer(long handle, int layerNum);

    // Chart properties
    public native String fontResourcesToLoad(long handle);

    /**
     * ChartRenderer parses this string by stripping brackets, quotes and semicolons and splitting
     * on commas into family-style-size names.
     */
    public String fontResourcesToLoad() {
        return fontResourcesToLoad(nativeHandle);
    }

    public native String fontResourcesToReLoad(long handle);

    public String fontResourcesToReLoad() {
        return fontResourcesToReLoad(nativeHandle);
    }

    public native String imageResourcesToLoad(long handle);

    public String imageResourcesToLoad() {
        return imageResourcesToLoad(nativeHandle);
    }

    public native String getScrollingLayersIndices(long handle);

    public String getScrollingLayersIndices() {
        return getScrollingLayersIndices(nativeHandle);
    }

    public native float[] getLayerRect(long handle, int layerNum);

    public float[] getLayerRect(int layerNum) {
        return getLayerRect(nativeHandle, layerNum);
    }

    public native int isCGLDrawEntitiesCreated(long handle);

    public int isCGLDrawEntitiesCreated() {
        return isCGLDrawEntitiesCreated(nativeHandle);
    }

    /**
     * Takes only a key, with no handle, and has no wrapper.
     */
    public native int isImageResourceForKeyPresent(String resourceKey);

    public native int isScrollingNeeded(long handle);

    public int isScrollingNeeded() {
        return isScrollingNeeded(nativeHandle);
    }

    public native int isTransparentGLSurfaceNeeded(long handle);

    public int isTransparentGLSurfaceNeeded() {
        return isTransparentGLSurfaceNeeded(nativeHandle);
    }

    public native int GetNoOfLayers(long handle);

    public int GetNoOfLayers() {
        return GetNoOfLayers(nativeHandle);
    }

    public native int GetChartHeight(long handle);

    public int GetChartHeight() {
        return GetChartHeight(nativeHandle);
    }

    // Chart parameters
    public native void InitChartParamsWithObject(long handle, KGLChartDataJson kdata);

    public void InitChartParamsWithObject(KGLChartDataJson kdata) {
        InitChartParamsWithObject(nativeHandle, kdata);
    }

    public native void UpdateChartParams(long handle, String jsonData);

    /**
     * UpdateChartParams, SetChartEventsValue, SetDataValues, AddDataValues and
     * SetChartPropertiesValues each call the native method first and then
     * controller.RequestRender.
     */
    public void UpdateChartParams(String jsonData) {
        UpdateChartParams(nativeHandle, jsonData);
        controller.RequestRender();
    }

    public native void ReinitChartParamsWithObject(long handle, KGLChartDataJson kdata);

    /**
     * Unlike the setters, this requests no render; ChartRenderer calls it from onDrawFrame, which
     * paints right after.
     */
    public void ReinitChartParamsWithObject(KGLChartDataJson kdata) {
        ReinitChartParamsWithObject(nativeHandle, kdata);
    }

    public native void DeleteChart(long handle);

    // Events
    public native void OnChartTouch(long handle, int xCoord, int yCoord,
                                    int phase);

    public void OnChartTouch(int xCoord, int yCoord, int phase) {
        OnChartTouch(nativeHandle, xCoord, yCoord, phase);
    }

    public native void OnSizeChanged(long handle, int width, int height);

    /**
     * ChartRenderer calls this from onSurfaceChanged with the new surface size.
     */
    public void OnSizeChanged(int width, int height) {
        OnSizeChanged(nativeHandle, width, height);
    }

    public native void OnEventOnPinch(long handle, int state, float scale,
                                      float factor, float midX, float midY);

    public void OnEventOnPinch(int state, float scale, float factor,
                               float midX, float midY) {
        OnEventOnPinch(nativeHandle, state, scale, factor, midX, midY);
    }

    public native void callbackdone(long handle);

    public native void OnEventOnTap(long handle, int PointX, int PointY);

    /**
     * Overload carrying only a state; onPinchEnd reaches it.
     */
    public native void OnEventOnPinch(long handle, int state);

    public native void OnEventOnLongPress(long handle, int PointX, int PointY);

    public native void OnEventOnSwipe(long handle, int direction, int PointX,
                                      int PointY);

    public native void OnEventOnDoubleTap(long handle, int PointX, int PointY);

    public native int GetCallbackValue(long handle);

    public int GetCallbackValue() {
        return GetCallbackValue(nativeHandle);
    }

    public native int GetCallbackScrollDidReachEnd(long handle);

    public int GetCallbackScrollDidReachEnd() {
        return GetCallbackScrollDidReachEnd(nativeHandle);
    }

    public native boolean GetChartZordertop(long handle);

    public boolean GetChartZordertop() {
        return GetChartZordertop(nativeHandle);
    }

    public native boolean GetLatinaAlphabets(long handle);

    /**
     * FontAtlasBuilder reads this to decide whether characters 192 to 255 go into the atlas.
     */
    public boolean GetLatinaAlphabets() {
        return GetLatinaAlphabets(nativeHandle);
    }

    public native void SetChartEventsValue(long handle, String events);

    public void SetChartEventsValue(String events) {
        SetChartEventsValue(nativeHandle, events);
        controller.RequestRender();
    }

    public native void SetDataValues(long handle, String jsonData);

    public void SetDataValues(String jsonData) {
        SetDataValues(nativeHandle, jsonData);
        controller.RequestRender();
    }

    public native void AddDataValues(long handle, String jsonData);

    public void AddDataValues(String jsonData) {
        AddDataValues(nativeHandle, jsonData);
        controller.RequestRender();
    }

    /**
     * The handle is the second argument here, not the first. FontAtlasBuilder passes the whole
     * atlas buffer, the texture width and the rounded texture height plus the rows of its glyph table.
     */
    public native void CreateFTFont(String fontName, long handle, byte[] data, int width, int height);

    public void CreateFTFont(String fontName, byte[] data, int width, int height) {
        CreateFTFont(fontName, nativeHandle, data, width, height);
    }

    /**
     * Nativemanager calls this, setScrollviewSize, CallbackMessage, loadFont, reLoadFont and
     * stopContinuousPaint after looking the chart up by handle, and each of them hands the call to
     * the controller.
     */
    public void setScrollTo(int layer, float x, float y, boolean animated) {
        controller.setScrollTo(layer, x, y, animated);
    }

    /**
     * ChartRenderer calls handleTap, handleDoubleTap and handleLongPress with coordinates it has
     * already cast to int.
     */
    final void handleTap(int x, int y) {
        OnEventOnTap(nativeHandle, x, y);
    }

    final void onPinchEnd(float scale) {
        // The cast truncates, so a scale of 1.8 arrives as state 1.
        OnEventOnPinch(nativeHandle, (int) scale);
    }

    final void onSwipe(int dir, int x, int y) {
        OnEventOnSwipe(nativeHandle, dir, x, y);
    }

    final void handleDoubleTap(int x, int y) {
        OnEventOnDoubleTap(nativeHandle, x, y);
    }

    final void handleLongPress(int x, int y) {
        OnEventOnLongPress(nativeHandle, x, y);
    }

    public native void setScrollViewOffsetForLayer(long handle, int layerId,
                                                   float x, float y);

    public void setScrollViewOffsetForLayer(int layerId, float x, float y) {
        setScrollViewOffsetForLayer(nativeHandle, layerId, x, y);
    }

    public native void setPropertiesValue(long handle, KGLChartDataJson kdata);

    public void SetChartPropertiesValues(KGLChartDataJson kdata) {
        setPropertiesValue(nativeHandle, kdata);
        controller.RequestRender();
    }

    public void CallbackMessage(int msgNumber, String message,
                                int callbackDataLayer, int callbackDataAttr, double value) {
        controller.CallbackMessage(msgNumber, message, callbackDataLayer,
                callbackDataAttr, value);
    }

    public native void willCreateGLContext(long handle);

    public void willCreateGLContext() {
        willCreateGLContext(nativeHandle);
    }

    public native void didCreateGLContext(long handle);

    /**
     * ChartRenderer calls this from onSurfaceCreated.
     */
    public void didCreateGLContext() {
        didCreateGLContext(nativeHandle);
    }

    public native void didEndDeceleratingForLayer(long handle, int layer);

    public void didEndDeceleratingForLayer(int layer) {
        didEndDeceleratingForLayer(nativeHandle, layer);
    }

    public native void didLoadFontResources(long handle);

    public void didLoadFontResources() {
        didLoadFontResources(nativeHandle);
    }

    public void didLoadImageResources() {
        didLoadImageResources(nativeHandle);
    }

    public native void notifyContextLost(long handle);

    public void notifyContextLost() {
        notifyContextLost(nativeHandle);
    }

    public void setRenderToDirty() {
        controller.setRenderToDirty();
    }

    public void stopContinuousPaint() {
        // Does the same as setRenderToDirty, since both call controller.setRenderToDirty.
        controller.setRenderToDirty();
    }

    public void loadFont() {
        controller.loadFont();
    }

    public native void reBindFontResources(long handle);

    /**
     * Called by ChartRenderer.reloadFontResources after the listed atlases are rebuilt.
     */
    public void reBindFontResources() {
        reBindFontResources(nativeHandle);
    }

    public void reLoadFont() {
        controller.reLoadFont();
    }

    public void setScrollviewSize(int layer, boolean xAxis, boolean yAxis,
                                  float contentOffsetX, float contentOffsetY, float contentWidth,
                                  float contentHeight, float viewWidth,
                                  float viewHeight, float zoomFactor) {
        controller.setScrollviewSize(layer, xAxis, yAxis, contentOffsetX, contentOffsetY, contentWidth,
                contentHeight, viewWidth,
                viewHeight, zoomFactor);

    }

    public Context getContext() {
        return controller.getContext();
    }

    @Override
    protected void finalize() {
        // Drops the table entry for this handle when the object is finalized; the native chart
        // itself is not deleted here.
        Nativemanager.getInstance().removeDVWidget(nativeHandle);
    }

    public void cleanUp() {
        // Deletes the native chart, then removes the table entry so Nativemanager stops forwarding
        // calls for this handle.
        DeleteChart(nativeHandle);
        Nativemanager.getInstance().removeDVWidget(nativeHandle);
    }
}
