/*
 * Queued on a one-pointer up or cancel; on the GL thread it calls the renderer's onTouch with
 * action 2.
 */
package com.syberix.chartwidgetjson;

class GlTouchUpTask implements Runnable {

	private GLChartSurfaceView chart;

	private float x;
	private float y;

	GlTouchUpTask(GLChartSurfaceView chartInput,float x,float y) {
		this.chart = chartInput;
		this.x = x;
		this.y = y;
	}

	@Override
	public void run() {
			this.chart.renderer.onTouch(this.x, this.y, 2);
	}
}
