/*
 * Thin wrapper around the one MediaPlayer that AudioService owns. The preparation listener is this
 * class, which sets prepared before passing the event on; completion and errors go straight to the
 * service. Callers set a source, call prepare and wait for onPrepared. reset and release clear the
 * flag, so position and seeking report nothing until the next preparation.
 */
package com.mivorio.dev491009.app450293;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * The MediaPlayer of AudioService. It remembers whether its source is prepared, so that the
 * position and the commands it supports can be asked at any time.
 */
final class AudioPlayer implements MediaPlayer.OnPreparedListener {

    private final MediaPlayer mediaPlayer;

    private final AudioService service;

    private boolean prepared;

    AudioPlayer(AudioService service) {
        this.service = service;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(service);
        mediaPlayer.setOnErrorListener(service);
    }

    void setSource(AssetFileDescriptor fd) throws IOException {
        // The descriptor's offset and length pick out the asset's bytes inside the packed asset
        // file.
        mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
    }

    /**
     * path is a file path or a URL.
     */
    void setSource(String path) throws IOException {
        mediaPlayer.setDataSource(path);
    }

    void prepare() {
        // Preparation is asynchronous, so a network source does not block the caller; playback
        // begins from onPrepared.
        mediaPlayer.prepareAsync();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        service.onPrepared(mp);
    }

    /**
     * A live stream has no duration, so it cannot seek.
     */
    boolean supports(PlayerCommand command) {
        switch (command) {
            case SEEK_TO:
                return prepared && mediaPlayer.getDuration() > 0;
            default:
                return false;
        }
    }

    void seekTo(int position) {
        mediaPlayer.seekTo(position);
    }

    void start() {
        mediaPlayer.start();
    }

    void pause() {
        mediaPlayer.pause();
    }

    /**
     * -1 until the source is prepared.
     */
    int getPosition() {
        // The flag guards getCurrentPosition, which is not valid before preparation.
        return prepared ? mediaPlayer.getCurrentPosition() : -1;
    }

    void reset() {
        prepared = false;
        mediaPlayer.reset();
    }

    void release() {
        prepared = false;
        mediaPlayer.release();
    }
}
