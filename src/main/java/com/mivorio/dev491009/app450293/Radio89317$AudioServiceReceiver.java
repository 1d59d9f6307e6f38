/*
 * Applies audio-service broadcasts to the owning activity's controls. A STATE_CHANGED broadcast
 * names a PlayerState, which decides the play/pause buttons, seek bar, time text and blinking
 * ticker, and the list is then redrawn. POSITION_CHANGED moves the seek bar and time text.
 * NOW_PLAYING_TEXT_CHANGED and ERROR set the title line. The receiver reads and writes the
 * activity's package-visible fields directly, so it must only run while the activity is between
 * onStart, which registers it, and onStop, which unregisters it.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio89317$AudioServiceReceiver extends BroadcastReceiver 
{
    final Radio89317 activity;

    public Radio89317$AudioServiceReceiver( Radio89317 activity )
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive( Context context, Intent intent  )
    {
        String action = intent.getAction();
        // This check runs before the action is examined, so every broadcast is dropped, ERROR
        // included, unless the service's playlist matches the activity's playlist by content.
        if ( !activity.isPlayingThisPlaylist() ) 
        {
            return;
        }
        if ( "com.mivorio.dev491009.app450293.broadcast.STATE_CHANGED".equals( action ) ) 
        {
            String stateName = intent.getStringExtra( "com.mivorio.dev491009.app450293.extra.STATE" );
            intent.getIntExtra( "com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 0 );
            // Enum.valueOf throws IllegalArgumentException for an unknown name and
            // NullPointerException when the STATE extra is missing.
            switch ( PlayerState.valueOf( stateName ) ) 
            {
            case Preparing:
                if ( activity.audioService != null )
                {
                    activity.setTrackTitle( activity.audioService.getNowPlayingText() );
                }
                activity.updatePlayPauseButtons( true );
                // Stopping the ticker and forcing the time view visible ends any blink left over
                // from the Paused state, so the label cannot stay hidden.
                if ( ( activity.ticker != null ) && ( activity.currentTimeView != null ) )
                {
                    activity.ticker.stop();
                    activity.currentTimeView.setVisibility( View.VISIBLE );
                }
                if ( activity.seekBar != null ) 
                {
                    activity.seekBar.setProgress( 0 );
                }
                // The time text is reset even when no seek bar exists, because setCurrentTimeText
                // looks the view up on its own.
                activity.setCurrentTimeText( "0:00" );
                break;

            case Stopped:
                if ( activity.seekBar == null )
                {
                    // onStop clears seekBar, so it is found again here before being reset to zero.
                    activity.seekBar = (SeekBar)activity.findViewById( R.id.seekbar );
                }
                if ( activity.seekBar != null )
                {
                    activity.seekBar.setProgress( 0 ); 
                }
                activity.setCurrentTimeText( "0:00" );
                activity.updatePlayPauseButtons( false );
                if ( ( activity.ticker != null ) && ( activity.currentTimeView != null ) )
                {
                    activity.ticker.stop();
                    activity.currentTimeView.setVisibility( View.VISIBLE );
                }
                // The title is blanked on stop unless it already shows the no-track placeholder,
                // which is kept.
                if ( ( activity.statusText != null ) && ( ! activity.statusText.equals( activity.getString( R.string.no_track ) ) ) )
                {
                    activity.setTrackTitle( "" );
                }
                break;

            case Playing:
                activity.updateNowPlaying();
                activity.updatePlayPauseButtons( true );
                if ( ( activity.ticker != null ) && ( activity.currentTimeView != null ) )
                {
                    activity.ticker.stop();
                    activity.currentTimeView.setVisibility( View.VISIBLE );
                }
                break;

            // The ticker blinks the time text, which keeps its last value.
            case Paused:
                activity.updatePlayPauseButtons( false );
                if ( activity.ticker != null )
                {
                    activity.ticker.start();
                }
                break;

            default:
                break;
            }
            // The list is redrawn after any state change so that the rows can reflect the new
            // state.
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if ( adapter != null )
            {
                adapter.notifyDataSetChanged();
            }
        }
        else if ( "com.mivorio.dev491009.app450293.broadcast.POSITION_CHANGED".equals( action ) ) 
        {
            // Without a seek bar, only the time text is updated; in both branches the position is
            // formatted by TimeFormatter, with 0 used when the extra is absent.
            if ( activity.seekBar != null )
            {
                int seekPosition = intent.getIntExtra( "com.mivorio.dev491009.app450293.extra.SEEK_POSITION", 0 );
                activity.seekBar.setProgress( seekPosition );
                activity.setCurrentTimeText( TimeFormatter.format( seekPosition ) );
            }
            else
            {
                int seekPosition = intent.getIntExtra( "com.mivorio.dev491009.app450293.extra.SEEK_POSITION", 0 );
                activity.setCurrentTimeText( TimeFormatter.format( seekPosition ) );
            }
        }
        else if ( "com.mivorio.dev491009.app450293.broadcast.NOW_PLAYING_TEXT_CHANGED".equals( action ) )	
        {
            String nowPlayingText = intent.getStringExtra( "com.mivorio.dev491009.app450293.extra.NOW_PLAYING_TEXT" );
            // Empty or missing text becomes the no-track placeholder. Non-empty text is blanked
            // while the service is stopped, unless the title already shows that placeholder.
            if ( ( nowPlayingText == null ) || ( nowPlayingText.length() == 0 ) )
            {
                nowPlayingText = activity.getString( R.string.no_track );
            }
            else
            {
                if ( ( activity.audioService != null ) &&
                     ( activity.audioService.getState() == PlayerState.Stopped ) &&
                     ( activity.statusText != null ) &&
                     ( ! activity.statusText.equals( activity.getString( R.string.no_track ) ) ) )
                {
                    nowPlayingText = "";
                }
            }
            activity.setTrackTitle( nowPlayingText );
        } 
        else if ( "com.mivorio.dev491009.app450293.broadcast.TRACK_CHANGED".equals( action ) )
        {
        }
        else if ( "com.mivorio.dev491009.app450293.broadcast.ERROR".equals( action ) )
        {
            String statusText = intent.getStringExtra( "com.mivorio.dev491009.app450293.extra.ERROR_MESSAGE" );
            if ( statusText != null )
            {
                activity.setTrackTitle( statusText );
            }
        }
    }
}
