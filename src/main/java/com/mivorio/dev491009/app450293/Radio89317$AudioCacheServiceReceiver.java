/*
 * Broadcast receiver for the Radio89317 screen, with a package-visible field that can hold the
 * owning activity.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89317$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio89317 activity;

    /**
     * @see android.content.BroadcastReceiver#onReceive( android.content.Context, android.content.Intent )
     */
    @Override
    public void onReceive( Context context, Intent intent ) 
    {
    }
}
