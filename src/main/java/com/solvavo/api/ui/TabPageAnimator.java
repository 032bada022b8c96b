/*
 * Shows and hides one tab's page container. attachContainer must run before setShown, because it
 * stores the container and builds the layout animation that setShown applies when showing. The
 * first setShown call, whether it shows or hides, fires the listener's onFirstShow once. release
 * frees the container according to its type and clears the reference, so setShown must not follow
 * it.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

import app.image.EditorContainer;

public final class TabPageAnimator {

	/**
	 * Package-private so that HideOnAnimationEndListener can read it.
	 */
	ViewGroup container;

	private boolean shown = false;
	private LayoutAnimationController layoutAnimation;
	private Tab tab;
	private AnimationCallback listener;

	public TabPageAnimator(TabLayout baseLayout, Tab tab) {

		this.tab = tab;
	}

	public View getContainer() {
		return container;
	}

	public void attachContainer(ViewGroup container) {
		this.container = container;
		AnimationSet set = new AnimationSet(true);
		Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setDuration(500);
		set.addAnimation(fadeIn);
		// Moves each child from one parent height above its place down to its place while it fades
		// in.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				-1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(500);
		set.addAnimation(animation);
		// The 0.5 delay starts each child 250 ms, half of the 500 ms duration, after the one
		// before.
		layoutAnimation = new LayoutAnimationController(set, 0.5f);

		// the hide animation is built but never applied
		set = new AnimationSet(true);
		set.addAnimation(fadeIn);
		animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, -1.0f);
		animation.setAnimationListener(new HideOnAnimationEndListener(this));
		animation.setDuration(500);
		set.addAnimation(animation);
		new LayoutAnimationController(set, 0.5f);
	}

	public void setListener(AnimationCallback listener) {
		this.listener = listener;
	}

	public void setShown(boolean show) {
		// Runs on the first call only, whether that call shows or hides the page.
		if (shown == false) {
			if (listener != null)
				listener.onFirstShow(tab);
			shown = true;
		}
		if (show == true) {
			container.setLayoutAnimation(layoutAnimation);
			container.setVisibility(View.VISIBLE);
		} else {
			container.setVisibility(View.GONE);
		}
	}

	public void release() {
		// Only these two container types have their own release; other types just have the
		// reference cleared.
		if (container instanceof EditorContainer) {
			((EditorContainer) container).release();
		} else if (container instanceof LayoutHolder) {
			((LayoutHolder) container).release();
		}
		container = null;
	}

}
