/*
 * Process-wide registry mapping native chart handles to their KLChartLib objects, so calls that
 * carry only a handle reach the right chart. KLChartLib registers itself on init and removes
 * itself on cleanUp or finalize. The static forwarding methods look the handle up and pass the
 * call on to the chart or its controller; a handle not in the table is ignored.
 */
package com.syberix.chartwidgetjson;

import java.util.Hashtable;

public class Nativemanager {

    /**
     * The table is static yet created only in the constructor, which runs when NativemanagerHolder
     * is first loaded through getInstance, so static methods need getInstance to have been called
     * first, as KLChartinit does. Keys are boxed Longs, which compare by value, so any long with
     * the same value finds the entry.
     */
    public static Hashtable table;

    private Nativemanager() {
        table = new Hashtable();
    }

    /**
     * Package-private entry used by NativemanagerHolder to build the single instance; the byte
     * argument is not read.
     */
    Nativemanager(byte unused) {
        this();
    }

    public static Nativemanager getInstance() {
        return NativemanagerHolder.instance;
    }

    public void addDVWidget(long handle, KLChartLib chart) {
        // A handle already present is replaced by the new chart.
        table.put(handle, chart);

    }

    public static void setScrollviewSize(long handle, int layer, boolean xAxis, boolean yAxis,
                                         float contentOffsetX, float contentOffsetY, float contentWidth,
                                         float contentHeight, float viewWidth,
                                         float viewHeight, float zoomFactor) {
        if (table.containsKey(handle)) {
            ((KLChartLib) table.get(handle)).setScrollviewSize(layer, xAxis, yAxis, contentOffsetX, contentOffsetY, contentWidth,
                    contentHeight, viewWidth,
                    viewHeight, zoomFactor);
        }

    }

    public static void setScrollTo(long handle, int layer, float x, float y, boolean animated) {
        if (table.containsKey(handle)) {
            ((KLChartLib) table.get(handle)).setScrollTo(layer, x, y, animated);
        }
    }

    public static void sendCallBack(long handle, int msgNum, String action, int callBackdataLayer,
                                    int callBackdataAttribute, double value) {
        if (table.containsKey(handle)) {
            ((KLChartLib) table.get(handle)).CallbackMessage(msgNum, action, callBackdataLayer, callBackdataAttribute, value);
        }
    }

    public static void sendCallBack(long handle, String action) {
    }

    public static void loadFonts(long handle) {
        if (table.containsKey(handle)) {
            ((KLChartLib) table.get(handle)).loadFont();
        }
    }

    public static void reLoadFonts(long handle) {
        if (table.containsKey(handle)) {
            ((KLChartLib) table.get(handle)).reLoadFont();
        }
    }

    public boolean hasWidget(long handle) {
        return table.containsKey(handle);
    }

    public static void OnPinch(long handle, String id, int state, int scale, int y) {
        // Of the pinch arguments, only id, state and scale are forwarded to the controller.
        if (table.containsKey(handle)) {
            ((KLChartLib) table.get(handle)).controller.OnEventOnPinch(
                    id, state, scale);
        }
    }

    public static void OnSwipe(long handle, String id, int direction, int x, int y) {
        if (table.containsKey(handle)) {
            ((KLChartLib) table.get(handle)).controller.OnEventOnSwipe(
                    id, direction, x, y);
        }
    }

    public static void OnScrollDidReachEnd(long handle, String id) {
        if (table.containsKey(handle)) {
            ((KLChartLib) table.get(handle)).controller
                    .OnScrollDidReachEnd(id);
        }
    }

    public static void OnScrollDidReachBegin(long handle, String id) {
        if (table.containsKey(handle)) {
            ((KLChartLib) table.get(handle)).controller
                    .OnScrollDidReachBegin(id);
        }
    }

    public static void stopContinuousPaint(long handle) {
        if (table.containsKey(handle)) {
            ((KLChartLib) table.get(handle)).stopContinuousPaint();
        }
    }

    public void removeDVWidget(long handle) {
        // Removing an absent handle does nothing.
        table.remove(handle);
    }

}
