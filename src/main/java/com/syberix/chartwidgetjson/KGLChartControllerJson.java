/*
 * The constructor builds the native chart and loads its parameters, getChartView then picks and
 * builds the render target, and cleanUp tears both down in that order. Between these steps, the
 * native chart calls the render and scroll methods, which go straight to the render target, and
 * the event methods, which queue a message for the app's handler. The render target is null until
 * getChartView runs, so every call that uses it except RequestRender needs the view built first.
 */
package com.syberix.chartwidgetjson;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Owns one native chart and the view that draws it. The native chart's requests go on to the view,
 * and its events go to the app's handlers through KonyMain.getCallbackHandler(), one message each.
 */
public final class KGLChartControllerJson {

    KLChartLib nativeLib;

    private final KGLChartDataJson data = new KGLChartDataJson();

    private RenderTarget renderTarget;

    /**
     * The app's handlers by event: onCallback, onPinch, onSwipe, onScrollDidReachEnd and
     * onScrollDidReachBegin. An event without a handler is dropped.
     */
    private final Hashtable<String, Function> handlers = new Hashtable<String, Function>();

    /**
     * The parameters are loaded into the native chart at once, because the view asks it for its
     * layers when it is built. The first frame applies the data and, again, the properties. No
     * render thread exists yet, so the events are applied here.
     */
    public KGLChartControllerJson(String properties, String dataValues, String events) {
        nativeLib = new KLChartLib();
        // Hands the native chart this controller before it reads any parameter.
        nativeLib.KLChartinit(this);
        data.jsonProperties = properties;
        // Only the properties are set at this point; jsonDatalayer is still null when the native
        // chart reads the object.
        nativeLib.InitChartParamsWithObject(data);
        data.jsonDatalayer = dataValues;
        data.setProperties = true;
        data.setData = true;
        // Runs directly on the constructing thread instead of being queued.
        new ChartEventsRunnable(this, events).run();
    }

    public KLChartLib getNativeLib() {
        return nativeLib;
    }

    KGLChartDataJson getData() {
        return data;
    }

    public void SetWidgetID(String id) {
        data.widgetID = id;
    }

    public void setEventHandler(String event, Function handler) {
        handlers.put(event, handler);
    }

    /**
     * Built once. A chart that needs a transparent surface is drawn in a TextureChartView, any
     * other in a GLChartSurfaceView.
     */
    public View getChartView(Context context) {
        // A positive result selects the transparent TextureChartView; zero or negative selects
        // GLChartSurfaceView.
        if (nativeLib.isTransparentGLSurfaceNeeded() > 0) {
            renderTarget = new TextureChartView(context, this);
        } else {
            renderTarget = new GLChartSurfaceView(context, this);
        }
        return (View) renderTarget;
    }

    /** Stops the view's rendering, then frees the native chart. */
    public void cleanUp() {
        renderTarget.stopRender();
        nativeLib.cleanUp();
    }

    public Context getContext() {
        // Needs getChartView to have run; the context is the one the view was built with.
        return ((View) renderTarget).getContext();
    }

    /** Draws frames until the native chart calls stopContinuousPaint. */
    public void RequestRender() {
        // Calls made before getChartView are ignored.
        if (renderTarget != null) {
            renderTarget.renderContinuously();
        }
    }

    public void setRenderToDirty() {
        renderTarget.setRenderToDirty();
    }

    public void loadFont() {
        renderTarget.loadFont();
    }

    public void reLoadFont() {
        renderTarget.reLoadFont();
    }

    public void setScrollTo(int layer, float x, float y, boolean animated) {
        renderTarget.setScrollTo(layer, x, y);
    }

    public void setScrollviewSize(int layer, boolean xAxis, boolean yAxis, float contentOffsetX,
                                  float contentOffsetY, float contentWidth, float contentHeight,
                                  float viewWidth, float viewHeight, float zoomFactor) {
        renderTarget.setScrollviewSize(layer, xAxis, yAxis, contentOffsetX, contentOffsetY, contentWidth,
                contentHeight, viewWidth, viewHeight, zoomFactor);
    }

    public void CallbackMessage(int msgNumber, String message, int callbackDataLayer,
                                int callbackDataAttr, double value) {
        // The widget id comes from the data, not from the native chart. Example:
        // CallbackMessage(3, "m", 1, 2, 0.5) sends key0 = widgetID, key1 = 3, key2 = "m", key3 =
        // 1, key4 = 2, key5 = 0.5.
        sendEvent("onCallback", data.widgetID, msgNumber, message, callbackDataLayer, callbackDataAttr, value);
    }

    public void OnEventOnPinch(String id, int state, int scale) {
        // Here the id is the one the native chart passes in.
        sendEvent("onPinch", id, state, scale);
    }

    public void OnEventOnSwipe(String id, int direction, int x, int y) {
        sendEvent("onSwipe", id, direction, x, y);
    }

    public void OnScrollDidReachEnd(String id) {
        sendEvent("onScrollDidReachEnd", id);
    }

    public void OnScrollDidReachBegin(String id) {
        sendEvent("onScrollDidReachBegin", id);
    }

    /**
     * Calls the event's handler on the main thread with the values as key0, key1, ...
     */
    private void sendEvent(String event, Serializable... values) {
        // Read at send time from the synchronized Hashtable, so a handler set later applies to
        // later events.
        Function handler = handlers.get(event);
        if (handler == null) {
            return;
        }
        // Message.obtain takes a message from Android's pool; what is 1 and obj carries the
        // handler to call.
        Message message = Message.obtain();
        message.what = 1;
        message.obj = handler;
        Bundle bundle = new Bundle(values.length);
        // Ints and doubles arrive boxed as Integer and Double, which Bundle stores as
        // Serializable.
        for (int i = 0; i < values.length; i++) {
            bundle.putSerializable("key" + i, values[i]);
        }
        message.setData(bundle);
        // sendMessage only queues the message, so this returns before the app's handler runs.
        KonyMain.getCallbackHandler().sendMessage(message);
    }
}
