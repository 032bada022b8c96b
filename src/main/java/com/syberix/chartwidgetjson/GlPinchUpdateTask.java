package com.syberix.chartwidgetjson;

/**
 * Scale and focus are read when the task is queued, so a later onScale or the pinch's end does
 * not change what it carries to the GL thread.
 */
class GlPinchUpdateTask implements Runnable {

	private GlScaleListener scaleListener;
	private final float scale, focusX, focusY;

	GlPinchUpdateTask(GlScaleListener scaleListener) {
		this.scaleListener = scaleListener;
		this.scale = scaleListener.chart.scale;
		this.focusX = scaleListener.chart.focusX;
		this.focusY = scaleListener.chart.focusY;
	}

	@Override
	public void run() {
		this.scaleListener.chart.renderer.onPinch(2, this.scale, this.focusX, this.focusY);
	}
}
