/*
 * Backs the dashboard grid with one button per title. getView fills in the title and looks up the
 * icon by position in an LRU cache. On a miss it blanks the image, queues an IconRequest under the
 * worker's lock and starts a run of the loader's worker thread. release takes the same lock, so
 * queueing, clearing and recycling never overlap.
 */
package com.mivorio.dev491009.app450293;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The dashboard's buttons: one per title in activity_000_titles, each with the icon at the same
 * index in activity_000_icons. Icons come from the cache at once or are loaded by IconLoader's
 * worker and delivered to the button's ImageView.
 */
final class ButtonGridAdapter extends BaseAdapter {
    private final Dashboard_000 dashboard;
    private final IconCache cache;
    private final IconLoader loader;
    /**
     * Not final because refresh swaps in a newly read array; getCount and getView always read the
     * current one.
     */
    private String[] titles;

    ButtonGridAdapter(Dashboard_000 dashboard) {
        this.dashboard = dashboard;
        this.cache = new LruIconCache(dashboard);
        this.loader = new IconLoader(cache, dashboard);
        this.titles = dashboard.getResources().getStringArray(R.array.activity_000_titles);
    }

    /**
     * Re-reads the titles from the given context's resources and redraws every button; cached
     * icons stay keyed by position.
     */
    public final void refresh(Context context) {
        this.titles = context.getResources().getStringArray(R.array.activity_000_titles);
        notifyDataSetChanged();
    }

    /**
     * Drops the pending icon requests and recycles the icon array. Holding the worker's lock
     * keeps a running worker from reading the array while it is recycled.
     */
    public final void release() {
        synchronized (loader.worker) {
            loader.queue.clear();
            loader.recycle();
        }
    }

    @Override
    public final int getCount() {
        return titles.length;
    }

    @Override
    public final Object getItem(int position) {
        return titles[position];
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        // A recycled view is reused as it is, so every branch below must set both the image and
        // the tag, or the view keeps the last position's values.
        if (view == null) {
            view = LayoutInflater.from(dashboard).inflate(R.layout.dashboard_button, parent, false);
        }
        ((TextView) view.findViewById(R.id.button_title)).setText(titles[position]);
        ImageView icon = (ImageView) view.findViewById(R.id.button_icon);
        Drawable drawable = cache.get(position);
        if (drawable != null) {
            // A cached icon is shown at once and the tag is cleared. On a miss the view is blanked
            // and tagged with its position before the request is queued.
            icon.setTag(null);
            icon.setImageDrawable(drawable);
        } else {
            icon.setImageDrawable(null);
            icon.setTag(position);
            IconRequest request = new IconRequest(loader, (byte) 0);
            request.id = position;
            request.callback = new DrawableTarget(icon, position);
            // The add is under the worker's lock, the same lock release holds while it clears the
            // queue, so a request is never added halfway through a clear.
            synchronized (loader.worker) {
                loader.queue.add(request);
            }
            // A worker that has already drained the queue may be on its way out, so each request
            // gets a run of its own; a run that finds the queue empty ends at once.
            if (loader.thread.getState() != Thread.State.NEW) {
                loader.thread = new Thread(loader.worker);
            }
            // A Thread can be started only once, and starting one that is not NEW throws
            // IllegalThreadStateException. For example, the first miss starts the loader's initial
            // thread; a second miss finds it running or terminated, so it gets a fresh Thread on
            // the same worker.
            loader.thread.start();
        }
        return view;
    }
}
