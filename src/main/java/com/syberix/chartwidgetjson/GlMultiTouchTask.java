/*
 * Queued once when a touch turns multi-pointer; on the GL thread it calls onTouch with action 2,
 * the code GlTouchUpTask also sends.
 */
package com.syberix.chartwidgetjson;

class GlMultiTouchTask implements Runnable {

	private GLChartSurfaceView chart;

	private float x;
	private float y;

	GlMultiTouchTask(GLChartSurfaceView chartInput,float x,float y) {
		this.chart = chartInput;
		this.x = x;
		this.y = y;
	}

	@Override
	public void run() {
			this.chart.renderer.onTouch(this.x, this.y, 2);
	}
}
