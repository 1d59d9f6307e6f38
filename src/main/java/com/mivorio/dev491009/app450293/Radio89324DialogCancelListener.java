/*
 * Holds only the activity reference, and its single callback writes one flag on the activity.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

// Referenced classes of package com.mivorio.dev491009.app450293:
//            Radio89324

final class Radio89324DialogCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    Radio89324DialogCancelListener(Radio89324 activity)
    {
        radio = activity;
    }

    /**
     * Cancelling the dialog (for example with Back) clears showingTrackInfo, so the flag no longer
     * reports it shown.
     */
    public final void onCancel(DialogInterface dialogInterface)
    {
        radio.showingTrackInfo = false;
    }

    /**
     * The activity whose showingTrackInfo flag the callback clears.
     */
    private final Radio89324 radio;
}
