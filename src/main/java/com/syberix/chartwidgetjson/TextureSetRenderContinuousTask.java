package com.syberix.chartwidgetjson;

/**
 * Mode 1 has the same value as GLSurfaceView.RENDERMODE_CONTINUOUSLY, and is queued on every
 * touch.
 */
class TextureSetRenderContinuousTask implements Runnable {

	private TextureChartView view;

	TextureSetRenderContinuousTask(TextureChartView view) {
		this.view = view;
	}

	@Override
	public void run() {
			this.view.renderThread.setRenderMode(1);
	}
}
