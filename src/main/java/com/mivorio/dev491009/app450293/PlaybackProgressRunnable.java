/*
 * Updates the playback position on a Radio89325 activity, as seek bar progress when a seek bar
 * exists and always as time text. While the audio service is still playing it posts the activity's
 * positionUpdater again one second later, so the updates stop by themselves once playback ends.
 * With no audio service bound it does nothing.
 */
package com.mivorio.dev491009.app450293;

// Referenced classes of package com.mivorio.dev491009.app450293:
//            Radio89325

final class PlaybackProgressRunnable
    implements Runnable
{

    PlaybackProgressRunnable(Radio89325 activity)
    {
        radio = activity;
    }

    public final void run()
    {
        if (radio.audioService != null)
            if (radio.seekBar != null)
            {
                int position = radio.audioService.getPosition();
                // A position of -1 is shown as 0:00 instead of being formatted.
                if (position != -1)
                {
                    radio.seekBar.setProgress(position);
                    Radio89325.showTimeText(radio, Radio89325.formatTime(position));
                } else
                {
                    radio.seekBar.setProgress(position);
                    Radio89325.showTimeText(radio, "0:00");
                }
                if (radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
            } else
            {
                // Without a seek bar only the time text changes, and the next update is posted
                // through timeCurrent instead.
                Radio89325 owner = radio;
                int position = radio.audioService.getPosition();
                if (position != -1)
                    Radio89325.showTimeText(radio, Radio89325.formatTime(position));
                else
                    Radio89325.showTimeText(radio, "0:00");
                if (radio.audioService.isPlaying())
                    radio.timeCurrent.postDelayed(radio.positionUpdater, 1000L);
            }
    }

    private final Radio89325 radio;
}
