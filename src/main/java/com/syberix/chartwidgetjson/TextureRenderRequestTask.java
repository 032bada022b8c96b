/*
 * Queued by reLoadFont so that the render thread reloads fonts in turn with its other queued
 * tasks.
 */
package com.syberix.chartwidgetjson;

class TextureRenderRequestTask implements Runnable {

	private TextureChartView view;

	TextureRenderRequestTask(TextureChartView view) {
		this.view = view;
	}

	@Override
	public void run() {
			this.view.renderThread.reloadFonts();
	}
}
