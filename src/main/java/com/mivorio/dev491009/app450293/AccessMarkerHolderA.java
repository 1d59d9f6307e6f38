/*
 * Holds one shared AccessMarkerA, created when this class is initialized.
 */
package com.mivorio.dev491009.app450293;

final class AccessMarkerHolderA {
    public static final AccessMarkerA INSTANCE = new AccessMarkerA((byte) 0);
}
