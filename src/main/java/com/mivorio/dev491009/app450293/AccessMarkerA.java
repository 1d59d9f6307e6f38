/*
 * Final class that can be built only from its package, through the byte constructor.
 */
package com.mivorio.dev491009.app450293;

public final class AccessMarkerA {
    private AccessMarkerA() {
    }

    AccessMarkerA(byte b) {
        this();
    }
}
