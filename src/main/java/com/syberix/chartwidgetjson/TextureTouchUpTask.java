/*
 * Queued on a one-pointer up or cancel; on the render thread it passes the point to touchChart
 * with action 2.
 */
package com.syberix.chartwidgetjson;

class TextureTouchUpTask implements Runnable {

    private TextureChartView view;

    private float x, y;

    TextureTouchUpTask(TextureChartView chartInput, float x, float y) {
        this.view = chartInput;
        this.x = x;
        this.y = y;
    }

    @Override
    public void run() {
        this.view.renderThread.touchChart(x, y, 2);
    }
}
