/*
 * Final class that can be built only from its package, through the byte constructor.
 */
package com.mivorio.dev491009.app450293;

public final class AccessMarkerB {
    private AccessMarkerB() {
    }

    AccessMarkerB(byte b) {
        this();
    }
}
