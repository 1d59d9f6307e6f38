/*
 * Queue entry that pairs an icon index with the callback that receives the icon.
 */
package com.mivorio.dev491009.app450293;

final class IconRequest {
    public int id;
    public DrawableCallback callback;
    final IconLoader loader;

    private IconRequest(IconLoader loader) {
        this.loader = loader;
    }

    IconRequest(IconLoader loader, byte b) {
        this(loader);
    }
}
