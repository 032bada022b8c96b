/*
 * Carries a long-press point from GlGestureListener to the GL thread, where run passes it to the
 * renderer's onLongPress.
 */
package com.syberix.chartwidgetjson;

class GlLongPressTask implements Runnable {

	private GlGestureListener gestureListener;

	private float x;
	private float y;

	GlLongPressTask(GlGestureListener gestureListener,float x,float y) {
		this.gestureListener = gestureListener;
		this.x = x;
		this.y = y;
	}

	@Override
	public void run() {
		this.gestureListener.chart.renderer.onLongPress(this.x,this.y);
	}
}
