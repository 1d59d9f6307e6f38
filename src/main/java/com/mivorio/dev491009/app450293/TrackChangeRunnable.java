package com.mivorio.dev491009.app450293;

// Referenced classes of package com.mivorio.dev491009.app450293:
//            Radio89325

final class TrackChangeRunnable
    implements Runnable
{

    TrackChangeRunnable(Radio89325 activity, AudioItem audioItem)
    {
        radio = activity;
        item = audioItem;
    }

    /**
     * Shows dialog 2 with only the item's title and detail; all tag and stats fields are blanked.
     * The info task is cleared before the fields are set.
     */
    public final void run()
    {
        radio.removeDialog(3);
        Radio89325.clearPendingItem(radio);
        Radio89325.clearInfoTask(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDetail();
        Radio89325.clearTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    private final Radio89325 radio;
    private final AudioItem item;
}
