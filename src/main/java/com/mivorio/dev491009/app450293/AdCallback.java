package com.mivorio.dev491009.app450293;

/**
 * Stand-in: what a network's show(Activity, ViewGroup, AdCallback) would report to. Ad services
 * are not rebuilt, so no network calls it.
 */
public interface AdCallback {
}
