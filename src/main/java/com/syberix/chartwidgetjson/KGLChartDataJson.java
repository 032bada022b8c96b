/*
 * All fields are volatile, so a value written on the UI thread is seen by the render thread on its
 * next read.
 */
package com.syberix.chartwidgetjson;

/**
 * The chart's parameters as the native chart reads them. The UI thread sets a value and its flag;
 * the render thread applies it on the next frame and clears the flag.
 */
final class KGLChartDataJson {

    /** The chart's properties (JSON), read by the native chart. */
    volatile String jsonProperties;
    /** The id the app gave the widget, sent back with the chart's events. */
    volatile String widgetID;
    /**
     * The data layers (JSON), applied when setData is true.
     */
    volatile String jsonDatalayer;
    volatile boolean setProperties;
    volatile boolean setData;
}
