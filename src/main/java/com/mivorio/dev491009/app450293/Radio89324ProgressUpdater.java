/*
 * Updates the playback display once. It reads the service position into the seek bar, when one
 * exists, and into the time text via showTimeText and formatPosition. While the service is playing
 * it reposts progressUpdater one second later, so the loop stops with playback. With no audio
 * service it returns without reposting.
 */
package com.mivorio.dev491009.app450293;

final class Radio89324ProgressUpdater implements Runnable
{
    final Radio89324 radio;

    Radio89324ProgressUpdater(Radio89324 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        if (radio.audioService == null)
        {
            return;
        }
        if (radio.seekBar != null)
        {
            int pos = radio.audioService.getPosition();
            // A position of -1 means none is known: the text shows 0:00, while the raw -1 still
            // goes to the seek bar.
            if (pos != -1)
            {
                radio.seekBar.setProgress(pos);
                Radio89324.showTimeText(radio, Radio89324.formatPosition(pos));
            } else
            {
                radio.seekBar.setProgress(pos);
                Radio89324.showTimeText(radio, "0:00");
            }
            if (radio.audioService.isPlaying())
            {
                // Whatever progressUpdater holds is what runs next, so the loop continues only
                // while that field refers to this updater.
                radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
            }
        } else
        {
            int pos = radio.audioService.getPosition();
            if (pos != -1)
            {
                Radio89324.showTimeText(radio, Radio89324.formatPosition(pos));
            } else
            {
                Radio89324.showTimeText(radio, "0:00");
            }
            if (radio.audioService.isPlaying())
            {
                radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000L);
            }
        }
    }
}
