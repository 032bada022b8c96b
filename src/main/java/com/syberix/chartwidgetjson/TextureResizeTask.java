/*
 * Carries a surface width and height to the render thread's sizeChanged; it is queued when the
 * surface appears and whenever it changes size.
 */
package com.syberix.chartwidgetjson;

class TextureResizeTask implements Runnable {

    private TextureChartView view;
    private int width;
    private int height;

    TextureResizeTask(TextureChartView view, int width, int height) {
        this.view = view;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        this.view.renderThread.sizeChanged(width, height);
    }
}
