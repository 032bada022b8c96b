/*
 * Queued on a one-pointer down; on the render thread it passes the point to touchChart with action
 * 0.
 */
package com.syberix.chartwidgetjson;

class TextureTouchDownTask implements Runnable {

    private TextureChartView view;

    private float x, y;

    TextureTouchDownTask(TextureChartView chartInput, float x, float y) {
        this.view = chartInput;
        this.x = x;
        this.y = y;
    }

    @Override
    public void run() {
        this.view.renderThread.touchChart(x, y, 0);
    }
}
