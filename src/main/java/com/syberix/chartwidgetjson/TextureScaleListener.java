/*
 * Turns ScaleGestureDetector callbacks into pinch updates for TextureChartView by writing its
 * shared scale, focus and pinchState fields. Begin and end call the native library directly on the
 * touch thread. Each scale step is enqueued to the render thread as a TexturePinchUpdateTask, and
 * the end enqueues a ChartSetupTask built from this listener.
 */
package com.syberix.chartwidgetjson;

import android.view.ScaleGestureDetector;

class TextureScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    final TextureChartView view;

    TextureScaleListener(TextureChartView view) {
        super();
        this.view = view;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {

        // Cumulative: each step multiplies the running scale, e.g. 1.0 followed by factors 1.2 and
        // 1.5 gives 1.8.
        view.scale *= detector.getScaleFactor();
        view.focusX = detector.getFocusX();
        view.focusY = detector.getFocusY();
        view.pinchState = 2;

        this.view.enqueue(new TexturePinchUpdateTask(this));

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {

        view.scale *= detector.getScaleFactor();
        view.focusX = detector.getFocusX();
        view.focusY = detector.getFocusY();
        view.pinchState = 1;
        // Reported to native at once with the starting scale; nothing is queued for the start.
        view.controller.getNativeLib().OnEventOnPinch(view.pinchState, view.scale, 0, view.focusX, view.focusY);
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

        // Reset before the native end call, so native receives 1.0 and the next pinch starts from
        // 1.0.
        view.scale = 1.0f;
        view.pinchState = 0;
        view.controller.getNativeLib().onPinchEnd(view.scale);

        view.enqueue(new ChartSetupTask(this));
    }
}
