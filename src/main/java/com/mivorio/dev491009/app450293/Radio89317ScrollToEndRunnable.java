/*
 * Holds one ScrollView. Each run scrolls it to x 0 and to the activity's current trackInfoScrollY,
 * which the info callbacks reset to 0.
 */
package com.mivorio.dev491009.app450293;

import android.widget.ScrollView;

/**
 * Restores the saved vertical offset of the track info.
 */
final class Radio89317ScrollToEndRunnable implements Runnable
{
	final Radio89317 radio;
	final ScrollView view;

	Radio89317ScrollToEndRunnable(Radio89317 radio, ScrollView view)
	{
		this.radio = radio;
		this.view = view;
	}

	@Override
	public final void run()
	{
		view.scrollTo(0, radio.trackInfoScrollY);
	}
}
