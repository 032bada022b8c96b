package com.syberix.chartInterfacejson;

import android.content.Context;
import android.view.View;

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

    public View getChartView(Context context) {
        return controller.getChartView(context);
    }

    /** The chart's height as a percentage of the screen. */
    public int GetChartHeight() {
        return controller.getNativeHandile().GetChartHeight();
    }
}
