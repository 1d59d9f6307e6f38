package com.mivorio.dev491009.app450293;

/**
 * Fills the track-info fields from looked-up track tags and opens dialog 2.
 */
final class Radio89323TrackInfoListener implements TrackInfoListener
{
    final Radio89323 radio;
    final AudioItem item;

    Radio89323TrackInfoListener(Radio89323 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        radio.removeDialog(3);
        Radio89323.access$4200(radio);
        radio.trackTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and genre blanked rather than
        // kept from an earlier track.
        if (info != null)
        {
            radio.trackArtist = info.getArtist();
            radio.trackAlbum = info.getAlbum();
            radio.trackGenre = info.getGenre();
        } else
        {
            radio.trackArtist = "";
            radio.trackAlbum = "";
            radio.trackGenre = "";
        }
        // Cleared so that stream statistics from an earlier lookup are not shown.
        radio.streamStatsText = "";
        radio.trackDescription = item.getDescription();
        Radio89323.access$4600(radio);
        radio.trackInfoShown = true;
        Radio89323.access$5000(radio);
        radio.showDialog(2);
    }
}
