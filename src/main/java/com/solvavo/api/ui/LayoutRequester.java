/*
 * Asks a TabLayout for a new layout pass; TabLayout posts this to its own message queue.
 */
package com.solvavo.api.ui;

final class LayoutRequester implements Runnable {
	private TabLayout tabLayout;
	LayoutRequester(TabLayout tabLayout){
		this.tabLayout=tabLayout;
	}
	@Override
	public final void run() {
		this.tabLayout.requestLayout();
	}
}
