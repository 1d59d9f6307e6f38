package com.mivorio.dev491009.app450293;

/**
 * Stand-in: the settings a network's show(Activity, ViewGroup, AdConfig) would take. Ad services
 * are not rebuilt, so it holds none.
 */
public interface AdConfig {
}
