/*
 * Queued on each one-pointer move; on the render thread it passes the point to touchChart with
 * action 1.
 */
package com.syberix.chartwidgetjson;

class TextureTouchMoveTask implements Runnable {

    private TextureChartView view;

    private float x, y;

    TextureTouchMoveTask(TextureChartView chartInput, float x, float y) {
        this.view = chartInput;
        this.x = x;
        this.y = y;
    }

    @Override
    public void run() {
        this.view.renderThread.touchChart(x, y, 1);
    }
}
