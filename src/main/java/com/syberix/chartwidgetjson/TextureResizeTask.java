package com.syberix.chartwidgetjson;

/**
 * Passes a new surface size to the render thread, applied in queue order.
 */
class TextureResizeTask implements Runnable {

    private TextureChartView view;
    private int x;
    private int y;

    TextureResizeTask(TextureChartView view, int x, int y) {
        this.view = view;
        this.x = x;
        this.y = y;
    }

    @Override
    public void run() {
        this.view.renderThread.sizeChanged(x, y);
    }
}
