/*
 * Turns either kind of info result into one AudioInfo and hands it to the subclass's onInfoLoaded,
 * so Radio89320 handles file tags and stream statistics alike. The title and description always
 * come from the item. Tags fill artist, album and year, while statistics fill the statistics text
 * and may extend the title.
 */
package com.mivorio.dev491009.app450293;

import android.content.Context;

/**
 * Radio89320's listener for all three info tasks: the tags of a file (TrackInfoListener) or the
 * statistics of a stream (StreamStatsListener) become one AudioInfo for the item.
 */
abstract class OnInfoLoadedListener implements TrackInfoListener, StreamStatsListener {
    final Context context;
    final AudioItem item;

    OnInfoLoadedListener(Context context, AudioItem item) {
        this.context = context;
        this.item = item;
    }

    /**
     * Called once per delivered result, on the thread that delivered it.
     */
    abstract void onInfoLoaded(AudioInfo info);

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        // A null result still gives title and description; the other fields become empty.
        if (trackInfo != null) {
            // The statistics field is empty here because a file result has none.
            onInfoLoaded(new AudioInfo(item.getTitle(), trackInfo.getArtist(), trackInfo.getAlbum(),
                    trackInfo.getYear(), "", item.getDetail()));
        } else {
            onInfoLoaded(new AudioInfo(item.getTitle(), "", "", "", "", item.getDetail()));
        }
    }

    @Override
    public final void onStreamInfo(StreamStats streamStats) {
        // These defaults are the result for a null or empty stream answer.
        String title = item.getTitle();
        String shoutcast = "";
        // StreamStats.empty() means the server gave no statistics: only the title is shown.
        if (streamStats != null && streamStats != StreamStats.empty()) {
            final String newLine = System.getProperty("line.separator");
            // Only a non-empty song title is appended, after two line separators.
            if (streamStats.getSongTitle().length() > 0) {
                title = title + newLine + newLine + streamStats.getSongTitle();
            }
            StringBuilder shoutcastBuilder = new StringBuilder();
            // A nonzero status is online. The five lines are status, current and unique listeners,
            // peak, max and bitrate, with no trailing separator.
            shoutcastBuilder.append(context.getString(streamStats.getStatus() != 0
                    ? R.string.metadata_status_online : R.string.metadata_status_offline));
            shoutcastBuilder.append(newLine);
            shoutcastBuilder.append(context.getString(R.string.metadata_current_listeners,
                    streamStats.getCurrentListeners(), streamStats.getUniqueListeners()));
            shoutcastBuilder.append(newLine);
            shoutcastBuilder.append(context.getString(R.string.metadata_peak_listeners, streamStats.getPeakListeners()));
            shoutcastBuilder.append(newLine);
            shoutcastBuilder.append(context.getString(R.string.metadata_max_listeners, streamStats.getMaxListeners()));
            shoutcastBuilder.append(newLine);
            shoutcastBuilder.append(context.getString(R.string.metadata_bitrate, streamStats.getBitrate()));
            shoutcast = shoutcastBuilder.toString();
        }
        // Artist, album and year are always empty for a stream.
        onInfoLoaded(new AudioInfo(title, "", "", "", shoutcast, item.getDetail()));
    }
}
