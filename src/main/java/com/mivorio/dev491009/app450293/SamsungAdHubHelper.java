package com.mivorio.dev491009.app450293;

/**
 * Stand-in: ad services are not rebuilt. This network keeps AdHelper's defaults: it never supplies
 * a view or layout id, never counts as loaded and never shows an ad.
 */
public final class SamsungAdHubHelper extends AdHelper {
}
