/*
 * Reacts to broadcasts from the playlist manager service. After a load or an expansion it takes
 * the manager's current playlist, sets repeat off and the current playlist mode, syncs it into the
 * audio service through updateServicePlaylist, and redraws the list; a load also saves the
 * playlist and refreshes the now-playing controls. A failed load starts an expansion instead, and
 * an expansion error only hides the refresh spinner.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89317$PlaylistManagerReceiver extends BroadcastReceiver 
{
    final Radio89317 activity;

    public Radio89317$PlaylistManagerReceiver( Radio89317 activity )
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive( Context context, Intent intent )
    {
        String action = intent.getAction();
        if ( "com.mivorio.dev491009.app450293.Radio89317.PlaylistManager.broadcast.PLAYLIST_LOADED".equals( action ) )
        {
            // This is evaluated before activity.playlist is replaced, so it compares the service's
            // playlist with the previous one. It is true when the service has no playlist or is
            // playing the old content, which is when the new playlist is also pushed below.
            boolean trackIndexChanged = ( activity.audioService != null &&
                                          ( ( activity.audioService.getPlaylist() == null ) || activity.audioService.getPlaylist().matches( activity.playlist ) ) );

            // Repeat is forced off for every loaded playlist; a mode saved by setRepeatMode is not
            // reapplied here.
            RepeatMode repeatMode = RepeatMode.OFF;

            // The mode is read before the playlist is swapped, so the old playlist's mode, or else
            // the service's or the saved preference, carries over.
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist playlist = Radio89317_PlaylistManager.getCurrentPlaylist();
            if ( playlist != null ) 
            {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode( repeatMode );
                activity.playlist.setPlaylistMode( playlistMode );
                activity.updateServicePlaylist( activity.playlist );

                activity.refreshList( activity.getListView() );

                // The newly loaded playlist is written back through the manager, using the same
                // file name.
                activity.savePlaylist();
                if ( trackIndexChanged ) 
                {
                    activity.audioService.setPlaylist( activity.playlist );
                    activity.audioService.refreshPlaylist();
                }

                activity.updateNowPlaying();
                // Audio service state must match track and seekbar
                // positions.
                if ( ( activity.audioService != null ) && activity.isPlayingThisPlaylist() ) 
                {
                    // When paused, the ticker blinks the time label.
                    if ( activity.audioService.getState() == PlayerState.Paused )
                    {
                        if ( activity.ticker != null )
                        {
                            activity.ticker.start();
                        }
                    }
                }
            }
        }
        else if ( "com.mivorio.dev491009.app450293.Radio89317.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals( action ) )
        {
            // A load that found no usable stored playlist falls back to expanding it from the
            // resource arrays.
            activity.expandPlaylist();
        }
        else if ( "com.mivorio.dev491009.app450293.Radio89317.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals( action ) )
        {
            boolean trackIndexChanged = ( activity.audioService != null &&
                                          ( ( activity.audioService.getPlaylist() == null ) || activity.audioService.getPlaylist().matches( activity.playlist ) ) );

            RepeatMode repeatMode = RepeatMode.OFF;

            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist playlist = Radio89317_PlaylistManager.getCurrentPlaylist();
            if ( playlist != null )
            {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode( repeatMode );
                activity.playlist.setPlaylistMode( playlistMode );
                activity.updateServicePlaylist( activity.playlist );

                activity.refreshList( activity.getListView() );

                if ( trackIndexChanged )
                {
                    activity.audioService.setPlaylist( activity.playlist );
                    activity.audioService.refreshPlaylist();
                }
            }
            // The spinner is hidden even when the manager has no current playlist, so an empty
            // result does not leave it spinning.
            activity.hideRefreshProgress();
        }
        else if ( "com.mivorio.dev491009.app450293.Radio89317.PlaylistManager.broadcast.PLAYLIST_SAVED".equals( action ) )
        {
        }
        else if ( "com.mivorio.dev491009.app450293.Radio89317.PlaylistManager.broadcast.ERROR".equals( action ) )
        {
            String statusText = intent.getStringExtra( "com.mivorio.dev491009.app450293.PlaylistManager.extra.STATUS" );
            if ( statusText != null )
            {
                // valueOf throws IllegalArgumentException when the STATUS extra holds an unknown
                // name.
                PlaylistStatus status = PlaylistStatus.valueOf( statusText );
                switch ( status )
                {
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;

                default:
                    break;
                }
            }
        }
    }
}
