/*
 * Attached as the panel's animation listener; each callback has an empty body, so an animation
 * starting, ending or repeating leaves the panel unchanged.
 */
package com.mivorio.dev491009.app450293;

import android.view.animation.Animation;

/**
 * The panel's animation listener. The panel starts no animation of its own, so no event needs
 * handling.
 */
final class PanelAnimationListener implements Animation.AnimationListener {
	final SlidingPanel panel;

	PanelAnimationListener(SlidingPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
