package com.syberix.chartwidgetjson;

/**
 * Mode 0 has the same value as GLSurfaceView.RENDERMODE_WHEN_DIRTY, and is queued by
 * setRenderToDirty.
 */
class TextureSetRenderWhenDirtyTask implements Runnable {

	private TextureChartView view;

	TextureSetRenderWhenDirtyTask(TextureChartView view) {
		this.view = view;
	}

	@Override
	public void run() {
			this.view.renderThread.setRenderMode(0);
	}
}
