package com.mivorio.dev491009.app450293;

/**
 * Fills the track-info fields from looked-up track tags and opens dialog 2.
 */
final class Radio89324TrackInfoListener implements TrackInfoListener
{
    final Radio89324 radio;
    final AudioItem item;

    Radio89324TrackInfoListener(Radio89324 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        radio.removeDialog(3);
        Radio89324.access$4200(radio);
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
        Radio89324.access$4600(radio);
        radio.trackInfoShown = true;
        Radio89324.access$5000(radio);
        radio.showDialog(2);
    }
}
