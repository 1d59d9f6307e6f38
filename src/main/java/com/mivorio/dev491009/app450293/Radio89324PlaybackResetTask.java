package com.mivorio.dev491009.app450293;

/**
 * Opens dialog 2 with only the item's title and description, clearing every field that a stats or
 * tag lookup may have set.
 */
final class Radio89324PlaybackResetTask implements Runnable
{
    final Radio89324 radio;
    final AudioItem item;

    Radio89324PlaybackResetTask(Radio89324 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Radio89324.access$4200(radio);
        Radio89324.access$5000(radio);
        radio.trackTitle = item.getTitle();
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackGenre = "";
        radio.streamStatsText = "";
        radio.trackDescription = item.getDescription();
        Radio89324.access$4600(radio);
        radio.trackInfoShown = true;
        radio.showDialog(2);
    }
}
