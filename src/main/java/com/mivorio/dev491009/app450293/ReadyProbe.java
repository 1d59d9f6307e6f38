/*
 * A single check reporting whether the implementing object is ready.
 */
package com.mivorio.dev491009.app450293;

public interface ReadyProbe {
    boolean isReady();
}
