/*
 * Receives stream statistics for one audio item, turns them into track-info text stored in the
 * parent's trackInfo fields, and then opens dialog 2. It first removes dialog 3 and clears the
 * pending item. When no stats arrive, only the item's title is used and the stream text is left
 * empty. Artist, album and year are always blanked, and the description always comes from the
 * item.
 */
package com.mivorio.dev491009.app450293;

final class StreamStatusListener implements StreamStatsListener {
    final Radio89319 radio;
    final AudioItem item;

    StreamStatusListener(final Radio89319 parent, final AudioItem reference) {
        radio = parent;
        item = reference;
    }

    @Override
    public final void onStreamInfo(final StreamStats stats) {
        radio.removeDialog(3);
        Radio89319.clearPendingTrackItem(radio);

        // StreamStats.empty() is compared by reference, so only that exact instance counts as no
        // data.
        if (stats != null && stats != StreamStats.empty()) {
            final String lineBreak = System.getProperty("line.separator");
            // Title and song are joined by a blank line, e.g. "Jazz FM", two line breaks, then
            // "Blue Train".
            if (stats.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + lineBreak + lineBreak + stats.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            final StringBuilder textValue = new StringBuilder();
            // Any non-zero status counts as online.
            if (stats.getStatus() != 0) {
                textValue.append(radio.getString(R.string.metadata_status_online)).append(lineBreak);
            } else {
                textValue.append(radio.getString(R.string.metadata_status_offline)).append(lineBreak);
            }
            textValue.append(radio.getString(R.string.metadata_current_listeners, stats.getCurrentListeners(),
                stats.getUniqueListeners())).append(lineBreak);
            textValue.append(radio.getString(R.string.metadata_peak_listeners, stats.getPeakListeners())).append(lineBreak);
            textValue.append(radio.getString(R.string.metadata_max_listeners, stats.getMaxListeners())).append(lineBreak);
            // The bitrate line gets no trailing break, so the text does not end in an empty line.
            textValue.append(radio.getString(R.string.metadata_bitrate, stats.getBitrate()));
            radio.trackInfoShoutcast = textValue.toString();
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }

        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDetail();
        Radio89319.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        Radio89319.clearTrackInfoTask(radio);
        radio.showDialog(2);
    }
}
