/*
 * Holds one shared AccessMarkerB, created when this class is initialized.
 */
package com.mivorio.dev491009.app450293;

final class AccessMarkerHolderB {
    public static final AccessMarkerB INSTANCE = new AccessMarkerB((byte) 0);
}
