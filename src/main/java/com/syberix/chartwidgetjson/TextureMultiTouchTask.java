/*
 * Queued once when a touch turns multi-pointer; on the render thread it calls touchChart with
 * action 2, as the touch-up task does.
 */
package com.syberix.chartwidgetjson;

class TextureMultiTouchTask implements Runnable {

    private TextureChartView view;

    private float x, y;

    TextureMultiTouchTask(TextureChartView chartInput, float x, float y) {
        this.view = chartInput;
        this.x = x;
        this.y = y;
    }

    @Override
    public void run() {
        this.view.renderThread.touchChart(x, y, 2);
    }
}
