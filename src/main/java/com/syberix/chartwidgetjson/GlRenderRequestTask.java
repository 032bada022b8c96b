/*
 * Queued by reLoadFont so that the renderer reloads its font resources on the GL thread.
 */
package com.syberix.chartwidgetjson;

class GlRenderRequestTask implements Runnable {

	private GLChartSurfaceView chart;

	GlRenderRequestTask(GLChartSurfaceView chartInput) {
		chart = chartInput;
	}

	@Override
	public void run() {
			this.chart.renderer.reloadFontResources();
	}
}
