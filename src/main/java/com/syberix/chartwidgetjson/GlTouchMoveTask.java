/*
 * Queued on each one-pointer move; on the GL thread it calls the renderer's onTouch with action 1.
 */
package com.syberix.chartwidgetjson;

class GlTouchMoveTask implements Runnable {

	private GLChartSurfaceView chart;

	private float x;
	private float y;

	GlTouchMoveTask(GLChartSurfaceView chartInput,float x,float y) {
		this.chart = chartInput;
		this.x = x;
		this.y = y;
	}

	@Override
	public void run() {
			this.chart.renderer.onTouch(this.x, this.y, 1);
	}
}
