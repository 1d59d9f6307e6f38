/*
 * Runnable that makes the holder's target reset and then refresh, in that order.
 */
package com.mivorio.dev491009.app450293;

final class RefreshRunnable implements Runnable {
    final ControllerHolder controller;

    RefreshRunnable(final ControllerHolder holder) {
        controller = holder;
    }

    @Override
    public final void run() {
        controller.target.reset();
        controller.target.refresh();
    }
}
