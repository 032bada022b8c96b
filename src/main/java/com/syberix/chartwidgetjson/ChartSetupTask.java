/*
 * Reads scale and the focus point from the listener's view when it runs rather than when it was
 * queued, so the render thread gets their latest values.
 */
package com.syberix.chartwidgetjson;

/**
 * Reports pinch end, state 0, to the render thread. Scale was reset to 1.0 before this was queued.
 */
class ChartSetupTask implements Runnable {

    private TextureScaleListener scaleListener;

    ChartSetupTask(TextureScaleListener scaleListener) {
        this.scaleListener = scaleListener;
    }

    @Override
    public void run() {
        this.scaleListener.view.renderThread.setPinch(0, this.scaleListener.view.scale, this.scaleListener.view.focusX, this.scaleListener.view.focusY);
    }
}
