/*
 * Queued by renderOnce after a touch up or a resize; run calls startContinuousRender on the render
 * thread.
 */
package com.syberix.chartwidgetjson;

class TextureRenderOnceTask implements Runnable {

    private TextureChartView view;

    TextureRenderOnceTask(TextureChartView view) {
        this.view = view;
    }

    @Override
    public void run() {
        this.view.renderThread.startContinuousRender();
    }
}
