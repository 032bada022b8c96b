/*
 * Sets the owning TabPageAnimator's container to View.GONE when the animation it listens to ends;
 * start and repeat events are ignored.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.view.animation.Animation;

final class HideOnAnimationEndListener implements Animation.AnimationListener {
	private TabPageAnimator owner = null;

	HideOnAnimationEndListener(TabPageAnimator animator) {
		owner = animator;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		owner.container.setVisibility(View.GONE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
