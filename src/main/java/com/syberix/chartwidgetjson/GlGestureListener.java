package com.syberix.chartwidgetjson;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns detector callbacks into GL-thread tasks. Swipes are the exception: they go straight to the
 * native handle on the UI thread.
 */
class GlGestureListener extends
		GestureDetector.SimpleOnGestureListener {
	final GLChartSurfaceView chart;

	GlGestureListener(GLChartSurfaceView chart) {
		super();
		this.chart = chart;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		float x = e.getX();
		float y = e.getY();

		this.chart.queueEvent(new GlDoubleTapTask(this,x,y));
		return true;
	}

	@Override
	/*
	 * Reports a swipe to the native side: 1 left, 2 right, 3 up, 4 down.
	 * A vertical swipe takes precedence over a horizontal one.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		int swipe = swipeDirection(e1, e2, velocityX, velocityY);

		if(swipe != 0) {
			// Reports the fling's end position, truncated to int.
			this.chart.controller.getNativeLib().onSwipe(swipe, (int) e2.getX(), (int) e2.getY());
		}

		// The fling is consumed even when no swipe qualified.
		return true;
	}

	/*
	 * The swipe a fling makes: 1 left, 2 right, 3 up, 4 down, 0 none.
	 */
	static int swipeDirection(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// Thresholds are raw pixels and pixels per second, not scaled for screen density.
		int swipeMinDistance = 120;
		int swipeThresholdVelocity = 200;

		int swipe = 0;

		// e1 is where the fling started and e2 where it ended. A start x of 400 and an end x of
		// 250 moves 150 > 120 left, so it reports 1 if |velocityX| > 200.
		if (e1.getX() - e2.getX() > swipeMinDistance &&
				Math.abs(velocityX) > swipeThresholdVelocity) {

			swipe = 1;
		}else if (e2.getX() - e1.getX() > swipeMinDistance &&
				Math.abs(velocityX) > swipeThresholdVelocity) {

			swipe = 2;
		}

		// A fling moving 150 left and 150 up at enough speed on both axes reports 3.
		if(e1.getY() - e2.getY() > swipeMinDistance &&
				Math.abs(velocityY) > swipeThresholdVelocity){
			swipe = 3;

		}else if(e2.getY() - e1.getY() > swipeMinDistance &&
				Math.abs(velocityY) > swipeThresholdVelocity){
			swipe = 4;

		}

		return swipe;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	  float x = e.getX();
	  float y = e.getY();

	  this.chart.queueEvent(new GlLongPressTask(this, x, y));

	}

	@Override
	/*
	 * Notified when a single-tap occurs. Unlike onSingleTapUp(MotionEvent), this
	 * will only be called after the detector is confident that the user's first
	 * tap is not followed by a second tap leading to a double-tap gesture.
	 */
	public boolean onSingleTapConfirmed(MotionEvent e) {

		float x = e.getX();
		float y = e.getY();

		this.chart.queueEvent(new GlSingleTapTask(this,x,y));

		return true;
	}

	@Override
	/*
	 * The user has performed a down MotionEvent and not performed a move or
	 * up yet. This event is commonly used to provide visual feedback to the
	 * user to let them know that their action has been recognized i.e.
	 * highlight an element. onShowPress(MotionEvent) is called after
	 * onDown(MotionEvent). It is followed by either onSingleTapUp(MotionEvent)
	 * when the user lifts their finger or onScroll(MotionEvent, MotionEvent, float float)
	 * if the gesture is determined to be a scroll.
	 */
	public void onShowPress(MotionEvent e) {
		  Log.d("onShowPress", e.toString());
		}
}
