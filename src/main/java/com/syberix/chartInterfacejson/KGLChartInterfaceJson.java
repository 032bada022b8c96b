/*
 * Forwards every call to one controller built from the three JSON strings, so chart setup happens
 * in the constructor. getChartView must come before cleanUp, which stops the view that
 * getChartView builds.
 */
package com.syberix.chartInterfacejson;

import android.content.Context;
import android.view.View;

import com.solvavo.vm.Function;
import com.syberix.chartwidgetjson.KGLChartControllerJson;

/**
 * The chart as a widget sees it: one native chart made from its properties, data and events, and
 * the view that shows it.
 */
public final class KGLChartInterfaceJson {

    private final KGLChartControllerJson controller;

    public KGLChartInterfaceJson(String properties, String data, String events) {
        controller = new KGLChartControllerJson(properties, data, events);
    }

    public void SetWidgetID(String id) {
        controller.SetWidgetID(id);
    }

    /**
     * Sets the app's handler of one of the chart's events: onCallback, onPinch, onSwipe,
     * onScrollDidReachEnd or onScrollDidReachBegin.
     */
    public void setEventHandler(String event, Function handler) {
        // Handlers are looked up when an event fires, so one set after construction still applies.
        controller.setEventHandler(event, handler);
    }

    public View getChartView(Context context) {
        return controller.getChartView(context);
    }

    public void cleanUp() {
        controller.cleanUp();
    }

    /** The chart's height as a percentage of the screen. */
    public int GetChartHeight() {
        // Read from the native chart on each call, not cached.
        return controller.getNativeLib().GetChartHeight();
    }
}
