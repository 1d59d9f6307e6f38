/*
 * Service connection for the playback service. On connect it stores the service, refreshes the
 * now-playing display, and starts the progress updater when this playlist is playing and paused.
 * It then reconciles playlists. A non-empty service playlist that matches the local one is adopted
 * and given to the list adapter. An empty or missing one receives the local playlist. In both
 * cases the service is refreshed and repeat is switched off. A pending list refresh is applied
 * last. Disconnect only lowers the flag.
 */
package com.mivorio.dev491009.app450293;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Referenced classes of package com.mivorio.dev491009.app450293:
//            Radio89326, AudioService, ServiceBinder, Playlist, 
//            PlayerState, PlaylistAdapter

final class Radio89326AudioServiceConnection
    implements ServiceConnection
{

    Radio89326AudioServiceConnection(Radio89326 activity)
    {
        radio = activity;
    }

    /**
     * The binder must be a ServiceBinder wrapping an AudioService, or the cast throws.
     */
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        radio.audioService = (AudioService)((ServiceBinder)binder).getTarget();
        radio.serviceConnected = true;
        Radio89326 owner = radio;
        radio.updateNowPlaying();
        // If this playlist is the one playing and the player is paused, the time starts blinking.
        if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused)
            radio.progressUpdater.start();
        if (radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            // When the service already holds a non-empty playlist, it replaces the local one only
            // if shouldReplaceWith agrees. The adapter is then pointed at it.
            if (playlist != null && playlist.size() != 0)
            {
                // The local playlist is replaced only when matches returns true. A non-empty
                // service playlist that does not match leaves both playlists and the adapter
                // unchanged.
                if (radio.playlist.matches(playlist))
                {
                    radio.playlist = playlist;
                    radio.audioService.refreshPlaylist();
                    // Repeat mode is forced off after every refresh in both branches, whatever it
                    // was before.
                    radio.audioService.setRepeatMode(RepeatMode.OFF);
                    Radio89326 current = radio;
                    PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(playlist);
                }
            } else
            {
                // If the service playlist is null or empty, the service gets the local playlist,
                // then refresh and settings follow in that order.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setRepeatMode(RepeatMode.OFF);
            }
            Radio89326 self = radio;
            // needsListRefresh is checked only when both playlist and service exist, and it is not
            // cleared here.
            if (radio.needsListRefresh)
            {
                radio.refreshList(radio.getListView());
                radio.updateNowPlaying();
            }
        }
    }

    /**
     * Only the connected flag is cleared here; audioService is not reset.
     */
    public final void onServiceDisconnected(ComponentName name)
    {
        radio.serviceConnected = false;
    }

    private final Radio89326 radio;
}
