/*
 * Shows a preference screen loaded from a resource and keeps each list preference's summary
 * showing its chosen entry. onCreate builds the screen and looks up the play-mode list. onResume
 * then sets that list's summary and registers this activity as a listener, so later changes
 * refresh the summaries. The static getPlayMode lets other code read the saved play mode without
 * opening the screen.
 */
package com.mivorio.dev491009.app450293;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class PodcastPreferences extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private ListPreference	playModePreference;
	
	/**
	 * Falls back to STREAM when no preferences object is returned or the key was never saved; a
	 * stored string must equal a PlayerType constant name, because valueOf throws for any other
	 * text.
	 */
	public static PlayerType getPlayMode( Context context ) {
		PlayerType		type = PlayerType.STREAM;
		SharedPreferences	prefs = PreferenceManager.getDefaultSharedPreferences( context );
		if ( prefs != null )
			type = PlayerType.valueOf( prefs.getString( "DEFAULT_PLAY_MODE", PlayerType.STREAM.name() ) );
		return type;
	}
    
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        addPreferencesFromResource( R.xml.podcast_prefs );
        
		final ActionBar actionBar = getSupportActionBar();
		if ( actionBar != null ) {
			ActionBarHelper.configureHome( actionBar, true, false );
			ActionBarHelper.setTitle( actionBar, getString( R.string.app_name ) );
			actionBar.setHomeButtonEnabled( false );
		}

		// onResume reads this field, so the lookup has to happen here, after
		// addPreferencesFromResource has built the screen.
		playModePreference = (ListPreference)getPreferenceScreen().findPreference( "DEFAULT_PLAY_MODE" );
    }

    @SuppressWarnings("deprecation")
	@Override
    protected void onResume() {
        super.onResume();

        // Puts the label of the currently selected entry in the summary, because the listener
        // below only runs on later changes.
        playModePreference.setSummary( playModePreference.getEntry().toString() );
        
		SharedPreferences	prefs = PreferenceManager.getDefaultSharedPreferences( this );
		if ( prefs != null )
			prefs.registerOnSharedPreferenceChangeListener( this );
    }

	@SuppressWarnings("deprecation")
	@Override
    public void onSharedPreferenceChanged( SharedPreferences prefs, String key ) {
        Preference p = findPreference( key );
        if ( p instanceof ListPreference ) {
            ListPreference listPref = (ListPreference)p;
            p.setSummary( listPref.getEntry() );
        }
    }

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// ActivityTracker is told of the stop only after the superclass has finished its own
		// onStop.
		ActivityTracker.onStop( this );
	}

}
