/*
 * Binds a Playlist to a list view: getCount and getItem read the playlist, and getView fills one
 * row per item, reusing rows passed in as convertView. setPlaylist swaps the data and refreshes
 * the view; a null playlist shows no rows.
 */
package com.mivorio.dev491009.app450293;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One row per playlist item, from the station's row layout: its title in R.id.row_title and its
 * description in R.id.row_detail. The current item's row is highlighted.
 */
public class PlaylistAdapter extends BaseAdapter {
    /**
     * Background of the current item's row; all other rows are transparent.
     */
    private static final int CURRENT_ROW_COLOR = 0x5500aaff;

    private final Activity activity;
    private final int rowLayout;
    private Playlist playlist;

    public PlaylistAdapter(Activity activity, Playlist playlist, int rowLayout) {
        this.activity = activity;
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public AudioItem getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Only a fresh row is inflated; a recycled row is refilled below.
        if (row == null) {
            row = activity.getLayoutInflater().inflate(rowLayout, parent, false);
        }
        AudioItem item = getItem(position);
        TextView title = (TextView) row.findViewById(R.id.row_title);
        TextView detail = (TextView) row.findViewById(R.id.row_detail);
        if (title != null) {
            // A row layout without this view id is skipped, and a null item leaves the field
            // blank.
            title.setText(item != null ? item.getTitle() : "");
        }
        if (detail != null) {
            detail.setText(item != null ? item.getDetail() : "");
        }
        // Set on every bind, because a recycled row may still carry the highlight of another
        // position.
        row.setBackgroundColor(playlist != null && playlist.isCurrentIndex(position) ? CURRENT_ROW_COLOR : Color.TRANSPARENT);
        return row;
    }
}
