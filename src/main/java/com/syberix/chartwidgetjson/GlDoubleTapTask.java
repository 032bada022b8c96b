/*
 * Carries a double-tap point from GlGestureListener to the GL thread, where run passes it to the
 * renderer's onDoubleTap.
 */
package com.syberix.chartwidgetjson;

class GlDoubleTapTask implements Runnable {

	private GlGestureListener gestureListener;

	private float x;
	private float y;

	GlDoubleTapTask(GlGestureListener gestureListener,float x,float y) {
		this.gestureListener = gestureListener;
		this.x = x;
		this.y = y;
	}

	@Override
	public void run() {
		this.gestureListener.chart.renderer.onDoubleTap(this.x, this.y);
	}
}
