package com.mivorio.dev491009.app450293;

/**
 * Opens dialog 2 with only the item's title and description, clearing every field that a stats or
 * tag lookup may have set.
 */
final class Radio89323PlaybackResetTask implements Runnable
{
    final Radio89323 radio;
    final AudioItem item;

    Radio89323PlaybackResetTask(Radio89323 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Radio89323.access$4200(radio);
        Radio89323.access$5000(radio);
        radio.trackTitle = item.getTitle();
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackGenre = "";
        radio.streamStatsText = "";
        radio.trackDescription = item.getDescription();
        Radio89323.access$4600(radio);
        radio.trackInfoShown = true;
        radio.showDialog(2);
    }
}
