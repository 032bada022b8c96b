/*
 * Switches the render thread to on-demand mode, using the GLSurfaceView constant as the mode
 * value, once the tasks queued before it have been reached.
 */
package com.syberix.chartwidgetjson;

import android.opengl.GLSurfaceView;

/**
 * Queued by setRenderToDirty.
 */
class TextureSetRenderWhenDirtyTask implements Runnable {

	private TextureChartView view;

	TextureSetRenderWhenDirtyTask(TextureChartView view) {
		this.view = view;
	}

	@Override
	public void run() {
			this.view.renderThread.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}
}
