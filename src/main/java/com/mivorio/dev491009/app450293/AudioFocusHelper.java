/*
 * Wraps the AudioManager focus calls for AudioService and acts as its focus listener. A permanent
 * or transient loss marks the service as unfocused and pauses it if it is playing. Regaining focus
 * is left to the service's refreshFocus on its next start, because a focus gain here changes
 * nothing.
 */
package com.mivorio.dev491009.app450293;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests and abandons the audio focus for AudioService, and pauses the service when another
 * app takes the focus.
 */
final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

    private final AudioService service;

    private final AudioManager audioManager;

    AudioFocusHelper(AudioService service) {
        this.service = service;
        this.audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * durationHint is one of the AudioManager.AUDIOFOCUS_GAIN* values. True when the focus is
     * granted.
     */
    boolean requestFocus(int durationHint) {
        return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, durationHint)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    void abandonFocus() {
        audioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK and every gain fall through this test and change
        // nothing.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS
                || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            service.audioFocus = AudioFocusState.NoFocus;
            service.pauseIfPlaying();
        }
    }
}
