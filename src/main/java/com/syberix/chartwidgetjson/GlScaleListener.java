/*
 * Turns ScaleGestureDetector callbacks into pinch updates by writing the shared scale, focus and
 * pinchState fields of GLChartSurfaceView. Begin and end call the native library directly on the
 * touch thread. Each scale step and the end are also queued to the GL thread as pinch tasks.
 */
package com.syberix.chartwidgetjson;

import android.view.ScaleGestureDetector;

class GlScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

	final GLChartSurfaceView chart;

	GlScaleListener(GLChartSurfaceView chart) {
		super();
		this.chart = chart;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {

		// Cumulative: each step multiplies the running scale, e.g. 1.0 followed by factors 1.1 and
		// 0.9 gives 0.99.
		chart.scale *= detector.getScaleFactor();
		chart.focusX = detector.getFocusX();
		chart.focusY = detector.getFocusY();
		chart.pinchState = 2;

			this.chart.queueEvent(new GlPinchUpdateTask(this));

		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {

		chart.scale *= detector.getScaleFactor();
		chart.focusX = detector.getFocusX();
		chart.focusY = detector.getFocusY();
		chart.pinchState = 1;
		// Reported to native at once with the starting scale; no GL task is queued for the start.
		chart.controller.getNativeLib().OnEventOnPinch(chart.pinchState, chart.scale, 0, chart.focusX, chart.focusY);
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {

		// Reset before the native call and before queuing, so both see 1.0 and the next pinch
		// starts from 1.0.
		chart.scale = 1.0f;
		chart.pinchState = 0;
		chart.controller.getNativeLib().onPinchEnd(chart.scale);

			this.chart.queueEvent(new GlPinchEndTask(this));
	}
}
