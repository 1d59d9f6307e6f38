/*
 * Flips the current-time view between visible and invisible on each run, so repeated posting makes
 * it blink. refreshPending holds the phase: when it is true, the next run shows the view.
 */
package com.mivorio.dev491009.app450293;

import android.view.View;

final class Radio89323BlinkTask implements Runnable
{
    final Radio89323 radio;

    Radio89323BlinkTask(Radio89323 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        // With no view there is no toggle, and the phase does not flip either.
        if (radio.timeCurrentView != null)
        {
            if (radio.refreshPending)
            {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else
            {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            radio.refreshPending = !radio.refreshPending;
        }
    }
}
