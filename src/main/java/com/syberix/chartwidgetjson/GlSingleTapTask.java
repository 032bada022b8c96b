/*
 * Carries a confirmed single-tap point from GlGestureListener to the GL thread, where run passes
 * it to the renderer's onTap.
 */
package com.syberix.chartwidgetjson;

class GlSingleTapTask implements Runnable {

	private GlGestureListener gestureListener;

	private float x;
	private float y;

	GlSingleTapTask(GlGestureListener gestureListener,float x,float y) {
		this.gestureListener = gestureListener;
		this.x = x;
		this.y = y;
	}

	@Override
	public void run() {
		this.gestureListener.chart.renderer.onTap(this.x,this.y);
	}
}
