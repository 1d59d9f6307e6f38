/*
 * Posted when a track info lookup fails. It closes the progress dialog and tells the user with a
 * toast, using the activity as the toast's context.
 */
package com.mivorio.dev491009.app450293;

import android.widget.Toast;

// Referenced classes of package com.mivorio.dev491009.app450293:
//            Radio89325

final class Radio89325TrackInfoErrorRunnable
    implements Runnable
{

    Radio89325TrackInfoErrorRunnable(Radio89325 activity)
    {
        radio = activity;
    }

    /**
     * Removes dialog 3 first, then shows a long toast saying the track info could not be loaded.
     */
    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
    }

    private final Radio89325 radio;
}
