/*
 * Queued by onScaleEnd. It reads scale and focus from the view when it runs, so it sends state 0
 * with scale 1.0 unless a new pinch has changed the scale since.
 */
package com.syberix.chartwidgetjson;

class GlPinchEndTask implements Runnable {

	private GlScaleListener scaleListener;

	GlPinchEndTask(GlScaleListener scaleListener) {
		this.scaleListener = scaleListener;
	}

	@Override
	public void run() {
		this.scaleListener.chart.renderer.onPinch(0, this.scaleListener.chart.scale, this.scaleListener.chart.focusX, this.scaleListener.chart.focusY);
	}
}
