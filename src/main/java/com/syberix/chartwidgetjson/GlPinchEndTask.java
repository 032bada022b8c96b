package com.syberix.chartwidgetjson;

/**
 * Reports pinch end, state 0, to the renderer. Scale was reset to 1.0 before this was queued.
 */
class GlPinchEndTask implements Runnable {

	private GlScaleListener gestureListener;

	GlPinchEndTask(GlScaleListener gestureListener) {
		this.gestureListener = gestureListener;
	}

	@Override
	public void run() {
		this.gestureListener.chart.renderer.onPinch(0, this.gestureListener.chart.scale, this.gestureListener.chart.focusX, this.gestureListener.chart.focusY);
	}
}
