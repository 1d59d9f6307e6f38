/*
 * Drawable cache keyed by icon index, written by IconWorker and read by IconWorker and
 * CachedDelivery.
 */
package com.mivorio.dev491009.app450293;

import android.graphics.drawable.Drawable;

public interface IconCache {
    Drawable get(int id);

    void put(int id, Drawable drawable);

    boolean contains(int id);
}
