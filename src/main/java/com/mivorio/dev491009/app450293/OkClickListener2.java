package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

final class OkClickListener2 implements DialogInterface.OnClickListener
{
	final Radio89317 radio;

	OkClickListener2(Radio89317 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		radio.showingTrackInfo = false;
	}
}
