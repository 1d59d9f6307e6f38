/*
 * Dialog button listener that sets radio.showingTrackInfo to false for any button, ending the
 * track info display state.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

final class Radio89317OkClickListener implements DialogInterface.OnClickListener
{
	final Radio89317 radio;

	Radio89317OkClickListener(Radio89317 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		radio.showingTrackInfo = false;
	}
}
