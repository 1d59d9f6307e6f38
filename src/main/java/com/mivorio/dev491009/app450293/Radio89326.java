/*
 * Activity that lists a radio playlist and controls playback by sending intents to a bound
 * AudioService; the service's state, position and now-playing broadcasts come back through
 * AudioServiceReceiver. The playlist is either built straight from resource arrays or loaded,
 * expanded and saved by the playlist manager service. That manager hands it over through its
 * static current playlist and reports through PlaylistManagerReceiver. The fields playlist,
 * audioService, statusText and the lazily found views are shared with those receivers and with the
 * tasks and listeners built on this activity. onCreate builds or requests the playlist, onStart
 * binds the service and registers the receivers, and onStop saves, unbinds and unregisters.
 */
package com.mivorio.dev491009.app450293;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

/**
 * Receives control clicks through onClick; onCreate registers it on the play, pause and stop
 * buttons.
 */
public class Radio89326 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Created once in the static initializer and used by onCreate to find the button_grid resource
     * id for the action bar.
     */
    private static ResourceLookup    buttonGridHelper = null;

    /**
     * -1 means not yet known; onCreate replaces it with ActionBarHelper's theme id, which then
     * picks the action bar theme and the fallback share title.
     */
    int                             shareContextType = -1;
	private View					trackInfoView;
    private ImageView				backgroundView;
    TextView timeCurrentView;
    private ImageButton              playButton;
    private ImageButton              pauseButton;
    private ImageButton              stopButton;
    /**
     * The activity's own playlist. It is null until onCreate builds it or PlaylistManagerReceiver
     * installs a loaded or expanded one. It is compared with the service's playlist through
     * matches to decide whether the service is playing this list.
     */
    Playlist playlist;
    /**
     * Null until assigned and again after onDestroy; callers check it for null, directly or
     * through isPlayingThisPlaylist, before use.
     */
    AudioService                     audioService;
	/**
	 * When null, download and delete requests go to AudioCacheService as intents instead of direct
	 * calls, and cancel and progress-reset requests are skipped.
	 */
	AudioCacheService audioCacheService;
	boolean serviceBound;

	TrackInfoTask				infoTask;
	private PlayerType				playerType = PlayerType.STREAM;

	/**
	 * serviceConnected and serviceBinding guard binding: onStart binds only when both are false,
	 * playTrackAt binds when not connected, and onStop clears both after unbinding a connected
	 * service.
	 */
	boolean					serviceConnected = false;
	private boolean					serviceBinding = false;
    boolean         retainInstance;
    /**
     * Set false in onCreate; when true, the next refreshList that has both a playlist and a
     * service may start track 0, and then clears it.
     */
    boolean         needsListRefresh;
    private Radio89326CacheRefreshTask        expandTask;
    private boolean                  retainingConfig;
    /**
     * Remembers a spinner request made before the refresh menu item existed. onCreateOptionsMenu
     * shows the spinner later, and the flag survives recreation through the saved state.
     */
    private boolean                  refreshProgressPending;
    /**
     * Whether the options menu keeps the refresh item; set when the playlist is expandable.
     */
    private boolean                  needRefreshAction;
    private boolean                  playlistExpandable;
    private MenuItem                refreshMenuItem;
    /**
     * Added to list positions to turn them into playlist indexes in the click and context menu
     * handlers.
     */
    private int                     listOffset;
	private TextView		trackTitleView;
	SeekBar seekBar;
	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing. It is saved and
	 * restored with the instance state and compared with the no-track string by the service
	 * receiver.
	 */
	String statusText;
    /**
     * Item whose details the getting-track-info dialog should load. onPrepareDialog reads it, and
     * it is saved as a parcelable so the request survives recreation.
     */
    AudioItem                         pendingTrackInfoItem;
    TrackInfoTask trackInfoTask;

    boolean         flagH = false;
    private Parcelable              savedListState;

    /**
     * Track details shown by the track info dialog, saved and restored with the instance state so
     * an open dialog can be rebuilt; trackInfoScrollY keeps the description's scroll position.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * True while the track info dialog is showing; onPrepareDialog fills that dialog only when it
     * is set.
     */
    boolean         showingTrackInfo;

	private static boolean sThing = true;
    private ServiceConnection           serviceConnection;
    private ServiceConnection           cacheServiceConnection;

    /**
     * Created in the constructor, so it posts to the thread that created the activity;
     * onPrepareDialog uses it to defer the fallback info step and the unavailable toast.
     */
    private final Handler uiHandler;

	private int lastRotation = -1;

    /**
     * One Toast reused by showToast, so a new message replaces the text of the current one instead
     * of queuing another.
     */
    private Toast                   toast = null;

    /**
     * Each receiver is created and registered in onStart only when null, and unregistered and set
     * back to null in onStop, so each start registers one of each.
     */
    private Radio89326$PlaylistManagerReceiver playlistManagerReceiver;
    private Radio89326$SetRingtoneReceiver ringtoneReceiver;
    private Radio89326$AudioServiceReceiver audioServiceReceiver;
    /**
     * These flags, with shareEnabled and ringtoneEnabled below, gate both the entries added in
     * onCreateContextMenu and the matching actions in onContextItemSelected.
     */
    private boolean         notificationEnabled = false;
    private boolean         alarmEnabled = false;

	/**
	 * Posted to the time view one second ahead by updateNowPlaying while the service is playing.
	 */
	Runnable positionRunnable;

	/**
	 * A ProgressTicker around a task built on this activity; AudioServiceReceiver starts it for
	 * the Paused state and stops it for the others.
	 */
	ProgressTicker progressUpdater;

	private boolean shareEnabled = true;
	/**
	 * shareProviderEnabled decides in onCreateOptionsMenu whether the share action provider item
	 * is kept or removed.
	 */
	private boolean shareProviderEnabled = false;
	private boolean ringtoneEnabled = false;

    /**
     * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     */
    private static final int	DIALOG_GENERIC_PROGRESS = 0;
	private static final int	DIALOG_TRACK_INFO = 2;
	private static final int	DIALOG_GETTING_TRACK_INFO = 3;

	static {
        buttonGridHelper = new ResourceLookup();
	}

	/**
	 * Builds the helpers that hold a reference back to this activity: the two service connections,
	 * the progress ticker and the position task. All of them exist before onCreate runs.
	 */
	public Radio89326() {
        uiHandler = new Handler();

        serviceConnection = new Radio89326AudioServiceConnection(this);
		cacheServiceConnection = new Radio89326CacheServiceConnection(this);

		progressUpdater = new ProgressTicker(new Radio89326BlinkTask(this));
		positionRunnable = new ProgressTask(this);
	}

	/**
	 * Builds share text: the listening_to string around the title plus, in brackets, whichever of
	 * artist, album and year are non-empty, joined by commas. Example: title Song, artist A, no
	 * album, year 1999 gives Song (A, 1999). With no title the URI alone is used, or an empty
	 * label if the URI is empty too. A null item formats an empty label.
	 */
	private String buildTrackLabel(AudioItem audioItem) {
		String trackLabel = "";
		if (audioItem != null) {
			trackLabel = audioItem.getTitle();
			if ((trackLabel != null) && (trackLabel.length() > 0)) {
				String trackArtist = audioItem.getArtist();
				String trackAlbum = audioItem.getAlbum();
				String trackYear = audioItem.getYear();
				boolean gotArtist = (trackArtist != null) && (trackArtist.length() > 0);
				boolean gotAlbum = (trackAlbum != null) && (trackAlbum.length() > 0);
				boolean gotYear = (trackYear != null) && (trackYear.length() > 0);
				if (gotArtist || gotAlbum || gotYear) {
					trackLabel = trackLabel + " (";

					if (gotArtist) {
						trackLabel = trackLabel + trackArtist;
						if (gotAlbum) {
							trackLabel = trackLabel + ", " + trackAlbum;
						}
						if (gotYear) {
							trackLabel = trackLabel + ", " + trackYear;
						}
					}
					else if (gotAlbum) {
						trackLabel = trackLabel + trackAlbum;
						if (gotYear) {
							trackLabel = trackLabel + ", " + trackYear;
						}
					}
					else if (gotYear) {
						trackLabel = trackLabel + trackYear;
					}

					trackLabel = trackLabel + ")";
				}

				// Append the track's location
				if (audioItem.isUriShown()) {
					// Reached only for titled items, so the label is never empty here and a space
					// always separates it from the URI.
					if (trackLabel.length() > 0) {
						trackLabel = trackLabel + " ";
					}
					trackLabel = trackLabel + audioItem.getUri();
				}
			}
			else {
				String trackFilename = audioItem.getUri();
				if ((trackFilename != null) && (trackFilename.length() > 0)) {
					trackLabel = audioItem.getUri();
				}
				else {
					trackLabel = "";
				}
			}
		}

		return getString(R.string.listening_to, trackLabel);
	}

    /**
     * Asks SetRingtoneService to install a playlist track as ringtone, notification or alarm
     * sound. The request is refused with a toast when external storage is not mounted, there is no
     * playlist, the index is invalid, the track is a live stream, or a ringtone is wanted on a
     * device without a phone.
     */
    private void setTrackAsSound(int position, int type) {
        String state = Environment.getExternalStorageState();
        if (! Environment.MEDIA_MOUNTED.equals(state)) {
            // getSoundTypeName throws for any type other than the three RingtoneManager types, so
            // type must be one of those even on the error paths.
            Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG);
            toast.show();
        }
        else {
            AudioItem audioItem = null;

            if (playlist == null)
            {
                Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                toast.show();
                return;
            }

            if (playlist.isValidIndex(position)) {
                audioItem = playlist.getItem(position);
            }
            if (audioItem != null) {
                if (audioItem.getSource().isLiveStream()) {
                    Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG);
                    toast.show();
                }
                else if ((! isPhoneAvailable()) && (type == RingtoneManager.TYPE_RINGTONE)) {
                    Toast toast =
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
                    toast.show();
                }
                else {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_ITEM", audioItem);
                    intent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                    intent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                }
            }
            else {
                Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

	/**
	 * Asks the playlist manager to load the saved playlist file. maxExpandAge is in milliseconds;
	 * callers pass 86400000, which is 24 hours, or 0. PlaylistManagerReceiver handles the loaded
	 * and not-loaded broadcasts.
	 */
	private void startPlaylistLoad(long maxExpandAge) {
		Intent loadIntent = new Intent("com.mivorio.dev491009.app450293.Radio89326.PlaylistManager.action.LOAD", null, this, Radio89326_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", "Radio89326_playlist.json");
		loadIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.MAX_AGE_MILLISECS", maxExpandAge);
		startService(loadIntent);
	}

	/**
	 * Shows the current playlist. The first call creates the adapter with the radio row layout,
	 * and later calls swap the playlist into the existing adapter. Nothing happens when listView
	 * is null.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter tracksAdapter =
                        new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio89326);
                setListAdapter(tracksAdapter);
			}
			else {
                PlaylistAdapter tracksAdapter = (PlaylistAdapter)getListAdapter();
				if (tracksAdapter != null) {
					tracksAdapter.setPlaylist(playlist);
				}
			}

            // Restores the scroll position written by saveListState; these are the activity's
            // private preferences, a separate file from the one holding the modes.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int firstIdx = prefs.getInt("listIndex", 0);
                int topOffset = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(firstIdx, topOffset);
            }

            // One-shot auto-play: track 0 starts when the service is idle, or when it may
            // auto-play and is not already on this playlist; the flag is cleared either way.
            if (needsListRefresh && (playlist != null) && (audioService != null)) {
                boolean isSameList = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle() || ((audioService.canAutoPlay() && (! isSameList)))) {
                    playTrackAt(0);
                }
                needsListRefresh = false;
            }
		}
	}

    /**
     * Sets the mode on both the activity's and the service's playlist, since they can be different
     * objects. It then stores the mode under PLAYLIST_MODE, which getPlaylistMode reads when
     * neither playlist exists. commit writes synchronously, and a null or empty message shows no
     * toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastMsg) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }

        SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev491009.app450293.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefEditor = prefs.edit();
            if (prefEditor != null) {
                prefEditor.putString("PLAYLIST_MODE", mode.name());
                prefEditor.commit();
            }
        }

        if ((toastMsg != null) && (toastMsg.length() > 0)) {
            showToast(toastMsg);
        }
    }

    /**
     * Works like setPlaylistMode, but the service gets the mode through its own setter and the
     * preference key is REPEAT_MODE, which nothing in this class reads back.
     */
    private void setRepeatMode(RepeatMode mode, String toastMsg) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev491009.app450293.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefEditor = prefs.edit();
            if (prefEditor != null) {
                prefEditor.putString("REPEAT_MODE", mode.name());
                prefEditor.commit();
            }
        }

        if ((toastMsg != null) && (toastMsg.length() > 0)) {
            showToast(toastMsg);
        }
    }

    private void showToast(String msg) {
        if ((msg != null) && (msg.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

	/**
	 * Shows pause and hides play only when playing is true and the service is playing this
	 * playlist; otherwise play is shown and pause hidden. Both buttons are looked up lazily
	 * because they come from the inflated controls stub.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean showPlayButton = true;
		if (playing && isPlayingThisPlaylist()) {
			showPlayButton = false;
		}

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPlayButton) {
                playButton.setVisibility(View.VISIBLE);
            }
            else {
                playButton.setVisibility(View.GONE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPlayButton) {
                pauseButton.setVisibility(View.GONE);
            }
            else {
                pauseButton.setVisibility(View.VISIBLE);
            }
        }
    }

	// Whether a file of the given track is already in the audio cache
	boolean isTrackCached(String uri) {
		// False when the cache service is not bound or the URI is null or empty, without touching
		// the file system; otherwise the file at the cache service's local path for the URI is
		// checked.
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getLocalPath(uri)).exists();
	}

	// Hands the new playlist to the service, keeping the service's current track selected
	void syncServicePlaylist(Playlist newPlaylist) {
		// When the service has no playlist yet, the new one is handed over as is. If the service's
		// list is identical to the activity's current playlist, only the player state is copied.
		// Otherwise the new list must match the service's, or nothing changes at all, and the
		// service's current track is carried over.
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				if (! servicePlaylist.isIdenticalTo(playlist)) {
					if (! servicePlaylist.matches(newPlaylist)) {
						return;
					}
					// The service's index is reused while it still points at the service's current
					// item; if it does not, the item is looked up in the new list, first by
					// equality and then by URI. Example: a stale index whose item is found only by
					// URI at 5 gives 5; an item not found gives -1, which is never applied.
					int selectedIdx = servicePlaylist.getCurrentIndex();
					if ((selectedIdx == -1)
							|| (! AudioItem.isSameItem(servicePlaylist.getItem(selectedIdx), audioService.getCurrentItem()))) {
						AudioItem selectedItem = audioService.getCurrentItem();
						if (selectedItem != null) {
							selectedIdx = newPlaylist.indexOf(selectedItem);
							if (selectedIdx == -1) {
								selectedIdx = newPlaylist.indexOfUri(selectedItem.getUri());
							}
						}
						else {
							selectedIdx = -1;
						}
					}
					if (newPlaylist.isValidIndex(selectedIdx)) {
						newPlaylist.setCurrentIndex(selectedIdx);
					}
				}
				// Copying the state keeps the new list consistent with what the service is doing.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			switch (view.getId()) {
                // Play first pushes the activity's playlist to the service, then asks it to play
                // the playlist's current index, or 0 when there is no playlist.
                case R.id.play:
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.refreshPlaylist();

                        Intent playIntent = new Intent(audioService.getPlayAction(), null,
                                this, audioService.getClass());

                        int indexPlay = 0;
                        if (playlist != null) {
                            indexPlay = playlist.getCurrentIndex();
                        }
                        playIntent.putExtra("com.mivorio.dev491009.app450293.extra.TRACK_INDEX", indexPlay);
                        playIntent.putExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 3);
                        startService(playIntent);
                    }
                    break;
                case R.id.pause:
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass());
                        startService(intent);
                    }
                    break;

                case R.id.prev:
                    // When the service is playing this playlist, moving back or forward is sent to
                    // the service; otherwise only the local selection moves and the rows are
                    // redrawn. isPlayingThisPlaylist implies audioService is non-null.
                    if (isPlayingThisPlaylist()) {
                        Intent intent = new Intent(audioService.getPreviousAction(), null,
                                this, audioService.getClass());
                        startService(intent);
                    }
                    else if (playlist != null) {
                        playlist.moveToPrevious();

                        BaseAdapter tracksAdapter = (BaseAdapter)getListAdapter();
                        if (tracksAdapter != null) {
                            tracksAdapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                        toast.show();
                    }
                    break;

                case R.id.next:
                    if (isPlayingThisPlaylist()) {
                        Intent intent = new Intent(audioService.getNextAction(), null,
                                this, audioService.getClass());
                        startService(intent);
                    }
                    else if (playlist != null) {
                        playlist.moveToNext(AdvanceReason.MANUAL);

                        BaseAdapter tracksAdapter = (BaseAdapter)getListAdapter();
                        if (tracksAdapter != null) {
                            tracksAdapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                        toast.show();
                    }
                    break;

                case R.id.indicator_shuffle_box:
                    // Shuffle is a toggle: SEQUENTIAL becomes SHUFFLE, and any other mode becomes
                    // SEQUENTIAL.
                    if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                        setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                        break;
                    }
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    break;

                case R.id.indicator_repeat_box:
                    // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist
                    // the cycle starts from OFF, so the first tap selects ONE_TRACK.
                    RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
                    if (repeatMode == RepeatMode.OFF) {
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    }
                    else if (repeatMode == RepeatMode.ONE_TRACK) {
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    }
                    else if (repeatMode == RepeatMode.ALL_TRACKS) {
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    }
                    break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Context menu items carry the list position as item id and the action as group id. An id of
	 * -1 goes straight to the superclass, and an unknown group returns the superclass result from
	 * the default branch. Every handled group reports true even when nothing could be done.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
        int position = item.getItemId();
        boolean processed = false;
        if (position != -1) {
            // onCreateContextMenu stores the raw list position, so the offset is added only here.
            position += listOffset;

            switch (item.getGroupId()) {
                case 14:
                    playTrackAt(position);
                    break;
                case 15:
                    playTrackAt(position);
                    break;

                case 16:
                    // Pause
                    if ((audioService != null) && (playlist != null)) {
                        // Pause and stop act only on the row that is the current track of the
                        // playlist the service is playing; auto-play is turned off before the
                        // intent is sent.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);

                            Intent intent = new Intent(audioService.getPauseAction(),
                                    null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                case 17:
                    // Stop
                    if ((audioService != null) && (playlist != null)) {
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);

                            Intent intent = new Intent(audioService.getStopAction(),
                                    null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                case 18:
                    // Erase
                    if ((audioService != null) && (playlist != null)) {
                        boolean needsRefresh = false;
                        // Erasing resets the cached progress to 0; for the current track the
                        // service position is reset too. The rows are redrawn only if something
                        // changed.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.resetPosition();

                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(position), 0);
                            }
                            needsRefresh = true;
                        }
                        else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(position), 0);
                            needsRefresh = true;
                        }
                        if (needsRefresh) {
                            BaseAdapter tracksAdapter = (BaseAdapter)getListAdapter();
                            if (tracksAdapter != null) {
                                tracksAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case 1:
                    if (ringtoneEnabled) {
                        setTrackAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setTrackAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setTrackAsSound(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 11: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        // Downloads skip items that are not cacheable and live streams. The bound
                        // cache service is called directly; without it, the same request is sent
                        // as a DOWNLOAD intent. The download-and-play group sets autoplay true,
                        // the plain download group false.
                        if ((audioItem != null) && audioItem.isCacheable()) {
                            if (! audioItem.getSource().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(audioItem.getUri(), false, true);
                                }
                                else {
                                    Intent downloadAndPlayIntent = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    String trackPath = audioItem.getUri();
                                    downloadAndPlayIntent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", trackPath);
                                    downloadAndPlayIntent.putExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", true);
                                    startService(downloadAndPlayIntent);
                                }
                            }
                        }
                    }
                }
                    break;

                case 12: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if ((audioItem != null) && audioItem.isCacheable()) {
                            if (! audioItem.getSource().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(audioItem.getUri(), false, false);
                                }
                                else {
                                    Intent downloadIntent = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    String trackPath = audioItem.getUri();
                                    downloadIntent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", trackPath);
                                    downloadIntent.putExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", false);
                                    startService(downloadIntent);
                                }
                            }
                        }
                    }
                }
                    break;

                case 13: {
                    // Cancelling needs the bound cache service; without it the request is dropped.
                    if ((playlist != null) && (audioCacheService != null)) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                }
                    break;

                case 19: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // Deletion goes to the bound cache service, or to AudioCacheService as
                            // a DELETE intent when it is unbound.
                            if (audioCacheService != null) {
                                audioCacheService.deleteFile(audioItem.getUri());
                            }
                            else {
                                Intent deleteIntent = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                String trackPath = audioItem.getUri();
                                deleteIntent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", trackPath);
                                startService(deleteIntent);
                            }
                        }
                    }
                }
                    break;

                case 4:
                    {
                        // Share builds the text from the selected item, falling back to the
                        // listening_to string with the action bar title if the label came out
                        // empty. A missing item or playlist shows a toast and starts nothing; with
                        // sharing disabled nothing happens.
                        Intent sendIntent = null;
                        if (shareEnabled) {
                            if (playlist != null) {
                                AudioItem audioItem = playlist.getItem(position);
                                String sharedStuff = null;
                                if (audioItem != null) {
                                    sharedStuff = buildTrackLabel(audioItem);
                                    if (sharedStuff.length() == 0) {
                                        sharedStuff = getString(R.string.listening_to, ActionBarHelper.getTitle(this, shareContextType));
                                    }
                                }
                                else {
                                    Toast toast =
                                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                                    toast.show();
                                }
                                if (sharedStuff != null) {
                                    sendIntent = new Intent(Intent.ACTION_SEND);
                                    sendIntent.setType("text/plain");
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, sharedStuff);
                                }
                            }
                            else {
                                Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                                toast.show();
                            }

                            if (sendIntent != null) {
                                startActivity(sendIntent);
                            }
                        }
                    }
                    break;

                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getSource().isLiveStream();
                            // Only records the item and opens the progress dialog; onPrepareDialog
                            // starts the task that fetches the details.
                            pendingTrackInfoItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }
            processed = true;
        }
        if (! processed) {
            processed = super.onContextItemSelected(item);
        }
        return processed;
    }

	@Override
	public void onCreate(Bundle b) {
        super.onCreate(b);

		setContentView(R.layout.audio_list);
        // The controls are inflated from radio_controls into the music_controls stub. -1 is
        // View.NO_ID, so the inflated root keeps its own id. A null result hides the stub.
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            controlsStub.setInflatedId(-1);
            View controlsView = controlsStub.inflate();
            if (controlsView == null) {
                controlsStub.setVisibility(View.GONE);
            }
            else
            {
                TextView trackTitleView = (TextView) controlsView.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    try {
                        trackTitleView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ex) {

                    }
                }
            }
        }

		// Only play, pause and stop get this activity as click listener here.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		// Resolved once; the value then stays for the life of this instance.
		if (shareContextType == -1) {
			shareContextType = ActionBarHelper.getThemeId(this);
		}
        ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, buttonGridHelper.getResourceId(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, shareContextType);
		}

        ListView listView = getListView();
		// Long-pressing a row opens the menu built by onCreateContextMenu.
		registerForContextMenu(listView);

        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7F333333);
        }

        boolean gettingTrackInfo;

        // Restores what onSaveInstanceState wrote, using the same keys. A restored statusText is
        // shown at once so the title survives recreation.
        if (b != null) {
            // Get set in onSaveInstanceState
            showingTrackInfo = b.getBoolean("ShowingTrackInfo");

            pendingTrackInfoItem = b.getParcelable("GettingTrackInfo");
            // True when a track info fetch was pending or the info dialog was showing; either case
            // asks below for a 0 max age instead of 24 hours.
            gettingTrackInfo = (pendingTrackInfoItem != null) ? true : showingTrackInfo;

            trackInfoTitle = b.getString("TrackInfoTitle");
            trackInfoAlbum = b.getString("TrackInfoAlbum");
            trackInfoArtist = b.getString("TrackInfoArtist");
            trackInfoYear = b.getString("TrackInfoYear");
            trackInfoShoutcast = b.getString("TrackInfoShoutcast");
            trackInfoDescription = b.getString("TrackInfoDescription");
            trackInfoScrollY = b.getInt("TrackInfoScrollY", 0);

            statusText = b.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            refreshProgressPending = b.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = b.getBoolean("NeedRefreshAction");
            playlistExpandable = b.getBoolean("PlaylistIsExpandable");
        }
        else {
            gettingTrackInfo = false;
        }

        needsListRefresh = false;
        // If the playlist manager is already loading or expanding, no new request is made and the
        // running one is left to finish; only an expansion shows the spinner.
        if (! Radio89326_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                R.array.Radio89326_track_types, R.array.Radio89326_track_files);
            // Expandable playlists are loaded from the saved file and get the refresh item. Others
            // are built at once from the resource arrays, with the saved playlist mode and repeat
            // off, and shown.
            if (playlistExpandable) {
                needRefreshAction = true;

                startPlaylistLoad((! showingTrackInfo && ! gettingTrackInfo) ? 86400000L : 0L);
            }
            else {
                playlist = new PlaylistBuilder(this)
                    .setName("Radio89326/" + "radio_playlist_450293_491009_89326")
                    .setTracks(this,
                        R.array.Radio89326_track_files,
                        R.array.Radio89326_track_titles,
                        R.array.Radio89326_track_descriptions,
                        R.array.Radio89326_track_types)
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(this.getClass().getName()).build();

                refreshList(listView);
            }
        }
        else {
            // On a fresh start while the manager is busy, expandability is still worked out so the
            // refresh item appears; a restored state keeps the saved flags.
            if (b == null) {
                playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio89326_track_types,
                    R.array.Radio89326_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Radio89326_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

		// Hardware volume keys adjust the music stream while this activity is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		ActivityInitializer.initialize(this);

        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    @Override
	public void onCreateContextMenu(ContextMenu menu, View view,
        ContextMenu.ContextMenuInfo menuInfo) {
        // Builds the long-press menu for a row. Item ids are the raw list position, and group ids
        // select the action handled in onContextItemSelected. Nothing is added when there is no
        // playlist or the index is invalid.
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info =
            (AdapterView.AdapterContextMenuInfo) menuInfo;
        AudioItem audioItem = null;

        int position = info.position + listOffset;

        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                audioItem = playlist.getItem(position);
                if (audioItem != null) {
                    menu.setHeaderTitle(audioItem.getTitle());
                    menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
                }
                else
                {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                // The ringtone entry is offered only when ringtone setting is enabled and the
                // device has a phone.
                if (ringtoneEnabled && (isPhoneAvailable())) {
                    menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled) {
                    menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu
                        .add(4, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    @Override
	protected Dialog onCreateDialog(int id) {
		// Dialogs are created once per id by showDialog and filled again in onPrepareDialog each
		// time they are shown.
		Dialog dialog = null;
		switch (id) {
        case DIALOG_GENERIC_PROGRESS:
            dialog = DialogFactory.create(this);
            break;

		case DIALOG_GETTING_TRACK_INFO:
			{
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new Radio89326CancelTaskOnCancelListener(this));
				dialog = progressDialog;
			}
			break;

		case DIALOG_TRACK_INFO:
			{
				LayoutInflater factory = LayoutInflater.from(this);
				int infoLayoutId = R.layout.audio_track_info;
                // trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach the
                // dialog's views.
                trackInfoView = factory.inflate(infoLayoutId, null);

				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
				alertBuilder.setTitle(R.string.track_info_dialog_title);
				alertBuilder.setView(trackInfoView);
				alertBuilder.setPositiveButton(android.R.string.ok, new ClearFlagOnClickListener(this));
				alertBuilder.setOnCancelListener(new ClearFlagOnCancelListener(this));

				dialog = alertBuilder.create();
			}
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The radio menu is inflated before the default one. The share item stays only when the share
	 * provider is enabled, and the refresh item only when needRefreshAction is set. A spinner
	 * requested earlier is shown now that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareProviderEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();

				shareProvider.a("share_history.xml");
				shareProvider.a(createShareIntent());
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
		menuInflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (refreshProgressPending) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Any running track info task is cancelled, and the service reference is dropped so later
		// calls treat the service as unbound; the background image is released.
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
		pendingTrackInfoItem = null;

        audioService = null;

        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

	/**
	 * True only when the service is known, the activity has a playlist and that playlist matches
	 * the service's. Most control paths use this to decide whether a command goes to the service.
	 */
	final boolean isPlayingThisPlaylist() {
		return ((audioService != null) &&
				(playlist != null) &&
				playlist.matches(audioService.getPlaylist()));
	}

	/**
	 * Selects the track locally, pushes the playlist to the service and sends a play intent for
	 * that index with auto-play off. The item is read through the list adapter, so the adapter
	 * must already exist. If the service is not connected yet, the same intent is used to bind it;
	 * otherwise the display is refreshed.
	 */
	private void playTrackAt(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem selectedItem = (AudioItem)getListAdapter().getItem(position);
        if ((selectedItem != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null,
                this, audioService.getClass());
            intent.putExtra("com.mivorio.dev491009.app450293.extra.TRACK_INDEX", position);
            startService(intent);
            // Forgetting the title view makes updateNowPlaying set the title from the service
            // again, since it does so only when this field is null.
            trackTitleView = null;

            if (! serviceConnected) {
                serviceBinding = true;
                bindService(intent, serviceConnection, BIND_AUTO_CREATE);
            }
            else {
                updateNowPlaying();
            }
        }
    }

    // Allow sharing of the currently playing song
    private Intent createShareIntent() {
        // Prefers the service's current track text and, when the item allows it, its URI.
        // Otherwise it uses the label of the playlist's current item, and when both are empty the
        // listening_to string with the action bar title. The no-track message is never shared as a
        // title.
        String trackLabel = "";
        if ((audioService != null) && audioService.hasCurrentTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if ((trackTitle != null) && (trackTitle.length() > 0)
                    && !trackTitle.equals(this.getString(R.string.no_track))) {
                trackLabel = getString(R.string.listening_to, trackTitle);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if ((audioItem != null) && audioItem.isUriShown()) {
                if (trackLabel.length() > 0) {
                    trackLabel = trackLabel + " ";
                }
                trackLabel = trackLabel + audioItem.getUri();
            }
        }
        else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            trackLabel = buildTrackLabel(playlist.getCurrentItem());
        }
        if (trackLabel.length() == 0) {
            trackLabel = getString(R.string.listening_to, ActionBarHelper.getTitle(this, shareContextType));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, trackLabel);
        return intent;
    }

    @Override
	protected void onListItemClick(ListView l, View view, int position, long id) {
        // A tap plays the row's track; a negative index after the offset is ignored.
        int trackIndex = position + listOffset;
        if (trackIndex >= 0) {
            playTrackAt(trackIndex);
		}

        super.onListItemClick(l, view, position, id);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;

        // Shuffle items leave processed false so ActionBarHelper and the superclass still see
        // them; repeat items count as handled only when there is a playlist.
        int itemId = item.getItemId();
        switch (itemId) {
        case R.id.stop:
            // Stop is sent only when the service is bound, but is always reported as handled.
            if (this.audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null,
                    this, audioService.getClass());
                startService(intent);
            }
            processed = true;
            break;

        case R.id.refresh:
            // The scroll position is saved before expanding so refreshList can restore it when the
            // new list is shown.
            saveListState();
            expandPlaylist();
            processed = true;
            break;

		// Share always starts a send intent built by createShareIntent from the current track.
		case R.id.share:
			{
				Intent sendIntent = createShareIntent();
                startActivity(sendIntent);
			    processed = true;
            }
            break;

		case R.id.shuffle_mode_on:
            this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
            processed = false;
            break;

		case R.id.shuffle_mode_off:
            this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            processed = false;
		    break;

        case R.id.repeat_mode_off:
            // Not repeating
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                processed = true;
            }
            break;

		case R.id.repeat_mode_single:
			// Repeat single
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                processed = true;
            }
            break;

        case R.id.repeat_mode_all:
            // Repeat all
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                processed = true;
            }
            break;

        // Always answers with the no-current-track toast.
        case R.id.goto_current_track:
            {
                Toast toast = Toast.makeText(this, R.string.no_current_track,
                    Toast.LENGTH_LONG);
                toast.show();
            }
            processed = true;
            break;
        }
        // Anything not handled above goes to ActionBarHelper first, then to the superclass.
        if (! processed) {
            processed = ActionBarHelper.handleOptionsItem(this, item);
            if (! processed) {
                processed = super.onOptionsItemSelected(item);
            }
        }
        return processed;
    }

    /**
     * Maps a RingtoneManager type to its display name; any other type throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        String typeName = null;
        switch (type) {
        case RingtoneManager.TYPE_ALARM:
            typeName = getString(R.string.alarm_sound);
            break;

        case RingtoneManager.TYPE_NOTIFICATION:
            typeName = getString(R.string.notification_sound);
            break;

        case RingtoneManager.TYPE_RINGTONE:
            typeName = getString(R.string.ringtone);
            break;

        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }

    /**
     * Resolves the mode from the activity's playlist, then from the service, then from the
     * PLAYLIST_MODE preference written by setPlaylistMode, defaulting to SEQUENTIAL. A stored name
     * that is not a PlaylistMode makes valueOf throw.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.valueOf(getSharedPreferences("com.mivorio.dev491009.app450293.AudioActivity",
                        Context.MODE_PRIVATE).getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
            }
        }
        return mode;
    }

	/**
	 * Writes the first visible row and its top offset, which refreshList reads back, plus the
	 * playlist's player state and current index, into the activity's private preferences.
	 */
	private void saveListState() {
        int curPosition = getListView().getFirstVisiblePosition();
        View curView = getListView().getChildAt(0);
        // An empty list has no child, so the offset falls back to 0.
        int topEdge = (curView == null) ? 0 : curView.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefEditor = prefs.edit();
            if (prefEditor != null) {
                prefEditor.putInt("listIndex", curPosition);
                prefEditor.putInt("listTop", topEdge);
                if (playlist != null) {
                    prefEditor.putString("playerState", playlist.getPlayerState().name());
                    prefEditor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                prefEditor.commit();
            }
        }
    }

    @Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
        // The scroll position is written on every pause, so refreshList can restore it later.
        saveListState();
        retainingConfig = false;
	}

    @Override
	protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Fills the info dialog from the trackInfo fields. Artist, album, year, shoutcast and
        // description each have a heading, a line and a text that are shown only when the value is
        // non-empty. A missing title shows the no-title string.
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleView.setText(trackInfoTitle);
                    }
                    else
                    {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }

                // Show or hide info elements

                // Artist
                View artistHeadingView =
                    trackInfoView.findViewById(R.id.artist_heading);
                View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView =
                    (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null &&
                    trackInfoArtist.length() > 0) {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.GONE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }

                // Album
                View albumHeadingView = trackInfoView
                    .findViewById(R.id.album_heading);
                View albumLineView = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView =
                    (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null &&
                    trackInfoAlbum.length() > 0) {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.GONE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }

                // Year
                View yearHeadingView = trackInfoView
                    .findViewById(R.id.year_heading);
                View yearLineView = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView =
                    (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null &&
                    trackInfoYear.length() > 0) {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.GONE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }

                // Shoutcast
                View shoutcastHeadingView =
                    trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) trackInfoView
                    .findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null &&
                    trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.GONE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }

                // Description
                View descriptionHeadingView = trackInfoView
                    .findViewById(R.id.description_heading);
                View descriptionLineView = trackInfoView
                    .findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) trackInfoView
                    .findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);

                        // The scroll is posted to the view's queue so it runs after layout rather
                        // than during preparation.
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Radio89326ScrollToPositionTask(this, scrollView));
                        }
                    }
                }
                else
                {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.GONE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Starts a fresh fetch each time the progress dialog is shown. Live streams use
			// RemoteInfoTask on the URI, assets use AssetInfoTask on an opened file descriptor,
			// and other items use StreamLoadTask on the URI. The running task is kept in
			// trackInfoTask so onDestroy can cancel it.
			AudioItem audioItem = pendingTrackInfoItem;
			if (audioItem != null) {
				if (audioItem.getSource().isLiveStream()) {
					Radio89326MetadataUpdateCallback callback = new Radio89326MetadataUpdateCallback(this,
						audioItem);
					RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
					trackInfoTask = remoteTask;
					remoteTask.execute(audioItem.getUri());
				}
				else
				{
					Radio89326TrackInfoCallback callback = new Radio89326TrackInfoCallback(this, audioItem);
					if (audioItem.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(callback);
						trackInfoTask = assetTask;
						try {
							String filePath = audioItem.getUri();
							// Asset paths are relative to the playlist folder. Example: folder
							// "tracks" and URI "a.mp3" open "tracks/a.mp3". An empty or null
							// folder, or no playlist yet, uses the URI as is.
							String groupDir = (playlist != null) ? playlist.getFolder() : null;
							if (groupDir != null &&
								! ("".equals(groupDir))) {
								filePath = groupDir + "/" + filePath;
							}
							assetTask.execute(getAssets().openFd(filePath));
						} catch (IOException ex) {
							// If the asset cannot be opened, the task and the pending request are
							// dropped and a Radio89326ShowTrackInfoTask for the item is posted
							// instead.
							ex.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new Radio89326ShowTrackInfoTask(this, audioItem));
							}
						}
					} else {
						StreamLoadTask streamTask = new StreamLoadTask(callback);
						trackInfoTask = streamTask;
						streamTask.execute(audioItem.getUri());
					}
				}
			}
			else {
				if (uiHandler != null) {
					uiHandler.post(new ToastUnavailableTask(this));
				}
			}
        }
    }

    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
    }

    @Override
	protected void onRestart() {
        super.onRestart();

		// Coming back to a stopped activity re-checks an expandable playlist. An EXPANDED status
		// expands again, and a SAVED status reloads the file with a 24-hour max age; other
		// statuses do nothing.
		if (playlistExpandable) {
			ActivityTracker.onRestart();

			PlaylistStatus playlistStatus = Radio89326_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (playlistStatus == PlaylistStatus.SAVED) {
				startPlaylistLoad(86400000L);
			}
		}
    }

	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);

        // Held until onResume, which applies it to the list once and then clears it.
        savedListState = inState.getParcelable("listState");
    }

    @Override
	protected void onResume() {
		super.onResume();

		if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
		}

        ActivityTracker.onResume(this);
	}

    @Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
    }

    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

        // The keys written here are the ones onCreate and onRestoreInstanceState read back.
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);

        // Pass info to restore
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll position is read from the dialog only while it is showing; otherwise no
        // scroll value is written.
        if (showingTrackInfo && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        // Pass info to restore
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
	}

    @Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), shareContextType);

        // The play mode preference is read again on every start.
        playerType = PodcastPreferences.getPlayMode(this);

		// Binds at most once: serviceBinding stays true from the bind request until onStop finds
		// the service connected and clears it, so repeated starts do not bind again.
		if (! serviceConnected) {
            if (! serviceBinding) {
                serviceBinding = true;

                Intent intent = new Intent("com.mivorio.dev491009.app450293.audio.action.START", null,
                    this, AudioService.class);
				// Carries the same player type value as the play button's intent.
				intent.putExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 3);

				bindService(intent, serviceConnection, BIND_AUTO_CREATE);
			}
		}
		// Each filter lists the actions its receiver handles; CATEGORY_DEFAULT is added so intents
		// carrying that category still match.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app450293.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev491009.app450293.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev491009.app450293.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev491009.app450293.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev491009.app450293.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio89326$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev491009.app450293.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio89326$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app450293.Radio89326.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev491009.app450293.Radio89326.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev491009.app450293.Radio89326.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev491009.app450293.Radio89326.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev491009.app450293.Radio89326.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio89326$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Brings the title, time and buttons up to date for a service that is already bound; with
		// no service yet it does nothing.
		updateNowPlaying();
    }

    @Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved when the activity stops, unless the manager is already
		// saving or expanding.
		if (playlistExpandable) {
			if (! Radio89326_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

        if (expandTask != null) {
            expandTask.cancel(true);
            expandTask = null;
        }

		// Only a connected service is unbound, and the flags are reset so the next onStart binds
		// again.
		if (serviceConnected) {
			unbindService(serviceConnection);
            serviceConnected = false;
            serviceBinding = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Cached views are forgotten so they are looked up again after the next start.
		trackTitleView = null;
		seekBar = null;

        hideRefreshProgress();

		ActivityTracker.onStop(this);
    }

	/**
	 * Asks the playlist manager to fill a new, trackless playlist from the resource arrays and
	 * save it afterwards, then shows the refresh spinner. The empty playlist is published as the
	 * manager's current playlist first. PlaylistManagerReceiver reads that same static slot when
	 * the expansion is reported.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev491009.app450293.Radio89326.PlaylistManager.action.EXPAND", null,
			getApplicationContext(), Radio89326_PlaylistManager.class);

		Playlist newPlaylist = new PlaylistBuilder(this)
		    .setName("Radio89326/" + "radio_playlist_450293_491009_89326")
		    .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode())
		    .setRepeatMode(RepeatMode.OFF)
		    .setOwner(this.getClass().getName()).build();

        if (newPlaylist != null) {
            Radio89326_PlaylistManager.setCurrentPlaylist(newPlaylist);

            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILES_RES_ID",
                R.array.Radio89326_track_files);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Radio89326_track_titles);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Radio89326_track_descriptions);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Radio89326_track_types);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME",
                "Radio89326_playlist.json");
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(intent);

            this.showRefreshProgress();
        }
        else
        {
            // If the builder yields no playlist, a toast is shown and the existing list is
            // displayed again.
            Toast toast =
                    Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
            toast.show();

            refreshList(getListView());
        }
    }

	/**
	 * The manager's save request uses its static current playlist, so the activity's playlist is
	 * published there before the service starts; a null playlist is published as is.
	 */
	void savePlaylist() {
		Intent saveIntent = new Intent("com.mivorio.dev491009.app450293.Radio89326.PlaylistManager.action.SAVE", null, this,
			Radio89326_PlaylistManager.class);

		saveIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME",
				"Radio89326_playlist.json");
		Radio89326_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

    @Override
	protected void onUserLeaveHint() {
    }

	/**
	 * Updates the display only while the service is playing this playlist. The title comes from
	 * the service only when no title view is cached. The time shows the service position, or 0:00
	 * when the position is -1 or there is no current track. While playing, positionRunnable is
	 * posted a second later to keep the time moving.
	 */
	void updateNowPlaying() {
		if (audioService != null) {
			if (isPlayingThisPlaylist()) {
				if (audioService.hasCurrentTrack()) {
					if (trackTitleView == null) {
						String statusText = audioService.getNowPlayingText();
						setTrackTitle(statusText);
					}

                    int curPosition = audioService.getPosition();
					if (curPosition != -1) {
						String lengthString =
								TimeFormatter.format(curPosition);
						setTimeText(lengthString);
					}
					else
					{
						setTimeText("0:00");
					}

					if (audioService.isPlaying() && (timeCurrentView != null)) {
						timeCurrentView.postDelayed(positionRunnable, 1000);
					}
				}
				else {
					setTimeText("0:00");
				}

				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	final void setTrackTitle(String text) {
		// statusText is updated first, so the text is kept and saved even when the title view is
		// not found.
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	void setTimeText(String text) {
		// The time view is looked up lazily; the service receiver also reads this field to make
		// the view visible again.
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(
				R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

    /**
     * Before the options menu exists there is no refresh item, so the request is remembered in
     * refreshProgressPending and replayed by onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);

            refreshProgressPending = false;
        }
        else
        {
            refreshProgressPending = true;
        }
    }

	/**
	 * Clears the spinner and any pending request, so it also works before the menu exists.
	 */
	final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshProgressPending = false;
    }

	/**
	 * Reports a phone as present unless the telephony manager says PHONE_TYPE_NONE; a missing
	 * manager also counts as present.
	 */
	private boolean isPhoneAvailable() {
		TelephonyManager teleManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		return ((teleManager == null) ||
				(teleManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
	}

}
