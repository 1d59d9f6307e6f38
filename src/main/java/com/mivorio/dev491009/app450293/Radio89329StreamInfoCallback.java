/*
 * Receives stream statistics for one radio item and turns them into the track-info fields
 * Radio89329 shows in dialog 2. The title joins the item title with any current song title. The
 * statistics become a multi-line text built from localized format strings.
 */
package com.mivorio.dev491009.app450293;

/**
 * Fills the track-info fields from stream metadata, removes dialog 3 and shows dialog 2.
 */
final class Radio89329StreamInfoCallback
implements StreamStatsListener {
	final AudioItem item;
	final Radio89329 parent;

	Radio89329StreamInfoCallback(Radio89329 parent, AudioItem item) {
		this.parent = parent;
		this.item = item;
	}

	@Override
	public final void onStreamInfo(StreamStats info) {
		parent.removeDialog(3);
		parent.gettingTrackInfoItem = null;
		// The empty stats are compared by reference. In that case only the item's title is shown
		// and there is no stream text.
		if (info == null || info == StreamStats.empty()) {
			parent.trackInfoTitle = item.getTitle();
			parent.trackInfoShoutcast = "";
		} else {
			final String lineSeparator = System.getProperty("line.separator");
			// The song title goes below the item title after a blank line, e.g. "Station" + sep +
			// sep + "Song".
			if (info.getSongTitle().length() > 0) {
				parent.trackInfoTitle = item.getTitle() + lineSeparator +
						lineSeparator + info.getSongTitle();
			} else {
				parent.trackInfoTitle = item.getTitle();
			}
			// A non-zero status reads as online; the lines are joined by the platform separator.
			parent.trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0 ? parent.getString(R.string.metadata_status_online) : parent.getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(parent.getString(R.string.metadata_current_listeners,
							new Object[] { info.getCurrentListeners(), info.getUniqueListeners() }))
					.append(lineSeparator)
					.append(parent.getString(R.string.metadata_peak_listeners,
							new Object[] { info.getPeakListeners() }))
					.append(lineSeparator)
					.append(parent.getString(R.string.metadata_max_listeners,
							new Object[] { info.getMaxListeners() }))
					.append(lineSeparator)
					.append(parent.getString(R.string.metadata_bitrate,
							new Object[] { info.getBitrate() }))
					.toString();
		}
		// Stream metadata carries no artist, album or year, so these are blanked.
		parent.trackInfoArtist = "";
		parent.trackInfoAlbum = "";
		parent.trackInfoYear = "";
		// The description comes from the item in both branches, and the scroll offset resets so
		// the dialog opens at the top.
		parent.trackInfoDescription = item.getDetail();
		parent.trackInfoScrollY = 0;
		parent.showingTrackInfo = true;
		// The loader task reference is cleared just before showDialog(2), after all fields are
		// set.
		parent.trackInfoLoaderTask = null;
		parent.showDialog(2);
	}
}
