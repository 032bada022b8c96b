package com.syberix.chartwidgetjson;

/**
 * Scale and focus are read when the task is queued, so a later onScale or the pinch's end does not
 * change what it carries to the render thread.
 */
class TexturePinchUpdateTask implements Runnable {

    private TextureScaleListener scaleListener;
    private final float scale, focusX, focusY;

    TexturePinchUpdateTask(TextureScaleListener scaleListener) {
        this.scaleListener = scaleListener;
        this.scale = scaleListener.view.scale;
        this.focusX = scaleListener.view.focusX;
        this.focusY = scaleListener.view.focusY;
    }

    @Override
    public void run() {
        this.scaleListener.view.renderThread.setPinch(2, this.scale, this.focusX, this.focusY);
    }
}
