/*
 * Queued by renderContinuously, on every touch and after each resize, to switch the render thread
 * to continuous mode using the GLSurfaceView constant as the mode value.
 */
package com.syberix.chartwidgetjson;

import android.opengl.GLSurfaceView;

/**
 * Queued on every touch.
 */
class TextureSetRenderContinuousTask implements Runnable {

	private TextureChartView view;

	TextureSetRenderContinuousTask(TextureChartView view) {
		this.view = view;
	}

	@Override
	public void run() {
			this.view.renderThread.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}
}
