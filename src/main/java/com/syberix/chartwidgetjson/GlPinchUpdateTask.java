package com.syberix.chartwidgetjson;

/**
 * Scale and focus are read when the task is queued, so a later onScale or the pinch's end does
 * not change what it carries to the GL thread.
 */
class GlPinchUpdateTask implements Runnable {

	private GlScaleListener gestureListener;
	private final float scale, focusX, focusY;

	GlPinchUpdateTask(GlScaleListener gestureListener) {
		this.gestureListener = gestureListener;
		this.scale = gestureListener.chart.scale;
		this.focusX = gestureListener.chart.focusX;
		this.focusY = gestureListener.chart.focusY;
	}

	@Override
	public void run() {
		this.gestureListener.chart.renderer.onPinch(2, this.scale, this.focusX, this.focusY);
	}
}
