/*
 * A GestureDetector calls these methods on the UI thread. Each one reads the touch point as whole
 * pixels and passes it to the controller's native chart, queued on the view for taps and presses.
 */
package com.syberix.chartwidgetjson;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The TextureChartView twin of GlGestureListener: taps, double taps and long presses go to the
 * native chart on the render thread, swipes straight from the UI thread.
 */
class ChartGestureListener extends GestureDetector.SimpleOnGestureListener {

	final TextureChartView view;

	ChartGestureListener(TextureChartView view) {
		super();
		this.view = view;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// Coordinates are copied before queuing because the MotionEvent may be recycled once this
		// method returns.
		final int x = (int) e.getX(), y = (int) e.getY();
		view.enqueue(() -> view.controller.getNativeLib().handleDoubleTap(x, y));
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		int swipe = GlGestureListener.swipeDirection(e1, e2, velocityX, velocityY);
		// Zero means the fling was not a swipe, and nothing is sent.
		if (swipe != 0) {
			view.controller.getNativeLib().onSwipe(swipe, (int) e2.getX(), (int) e2.getY());
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		final int x = (int) e.getX(), y = (int) e.getY();
		view.enqueue(() -> view.controller.getNativeLib().handleLongPress(x, y));
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		final int x = (int) e.getX(), y = (int) e.getY();
		view.enqueue(() -> view.controller.getNativeLib().handleTap(x, y));
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		// Only logged; the press feedback does not reach the chart.
		Log.d("onShowPress", e.toString());
	}
}
