/*
 * Clears Radio89317.showingTrackInfo when the dialog it listens to is cancelled, undoing the flag
 * that ItemErrorRunnable sets just before showDialog(2).
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

final class InfoCancelListener implements DialogInterface.OnCancelListener
{
	final Radio89317 radio;

	InfoCancelListener(Radio89317 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}
}
