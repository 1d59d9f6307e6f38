/*
 * Broadcast receiver for results from the set-ringtone service. It keeps the activity passed to
 * its constructor. Radio89317 registers it in onStart for RINGTONE_SET and ERROR and unregisters
 * it in onStop.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89317$SetRingtoneReceiver extends BroadcastReceiver 
{
    final Radio89317 activity;

    public Radio89317$SetRingtoneReceiver( Radio89317 activity )
    {
        super();

        this.activity = activity;
    }

    @Override
    public void onReceive( Context context, Intent intent )
    {
        String action = intent.getAction();
        if ( "com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_SET".equals( action ) )
        {
        }
        else if ( "com.mivorio.dev491009.app450293.SetRingtoneService.ERROR".equals( action ) )
        {
        }
    }
}
