/*
 * Blink step for the current-time label of Radio89317, keeping its own phase between runs.
 */
package com.mivorio.dev491009.app450293;

import android.view.View;

/**
 * Each run flips the current-time view between visible and invisible, so the ticker makes it
 * blink.
 */
final class TimeUpdateCallback implements Runnable
{
	final Radio89317 radio;
	/**
	 * Starts false, so the first run hides the view and the second shows it again.
	 */
	boolean visible;

	TimeUpdateCallback(Radio89317 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		// When there is no view, nothing is changed and the phase is not flipped.
		if (radio.currentTimeView != null)
		{
			radio.currentTimeView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			visible = !visible;
		}
	}
}
