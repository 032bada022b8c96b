package com.syberix.chartwidgetjson;

/**
 * Scale and focus are read when the task runs on the render thread, not when queued. It may carry
 * values from a later onScale.
 */
class TexturePinchUpdateTask implements Runnable {

    private TextureScaleListener scaleListener;

    TexturePinchUpdateTask(TextureScaleListener scaleListener) {
        this.scaleListener = scaleListener;
    }

    @Override
    public void run() {
        this.scaleListener.view.renderThread.setPinch(2, this.scaleListener.view.scale, this.scaleListener.view.focusX, this.scaleListener.view.focusY);
    }
}
