package com.syberix.chartwidgetjson;

/**
 * Scale and focus are read when the task runs on the GL thread, not when it is queued. It may
 * carry values from a later onScale.
 */
class GlPinchUpdateTask implements Runnable {

	private GlScaleListener gestureListener;

	GlPinchUpdateTask(GlScaleListener gestureListener) {
		this.gestureListener = gestureListener;
	}

	@Override
	public void run() {
		this.gestureListener.chart.renderer.onPinch(2, this.gestureListener.chart.scale, this.gestureListener.chart.focusX, this.gestureListener.chart.focusY);
	}
}
