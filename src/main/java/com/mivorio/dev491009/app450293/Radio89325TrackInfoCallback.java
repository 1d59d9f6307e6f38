/*
 * Receives the result of a tag lookup for one audio item and moves the activity into the track
 * info display. Progress dialog 3 is removed and the pending item cleared. The info fields are
 * then filled from the item and the result, the scroll offset is reset, the task reference is
 * dropped and dialog 2 is shown.
 */
package com.mivorio.dev491009.app450293;

// Referenced classes of package com.mivorio.dev491009.app450293:
//            Radio89325, TrackInfo

final class Radio89325TrackInfoCallback
    implements TrackInfoListener
{

    Radio89325TrackInfoCallback(Radio89325 activity, AudioItem audioItem)
    {
        radio = activity;
        item = audioItem;
    }

    /**
     * Fills track info from the loaded tags and shows dialog 2. A null info leaves artist, album
     * and year empty. Shoutcast stats are always cleared.
     */
    public final void onTrackInfoLoaded(TrackInfo info)
    {
        radio.removeDialog(3);
        Radio89325.clearPendingItem(radio);
        radio.trackInfoTitle = item.getTitle();
        if (info != null)
        {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDetail();
        // Resetting the offset makes the new info open at its top instead of where the previous
        // one was left.
        Radio89325.clearTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        Radio89325.clearInfoTask(radio);
        radio.showDialog(2);
    }

    private final Radio89325 radio;
    private final AudioItem item;
}
