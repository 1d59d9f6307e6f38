/*
 * When the dialog is cancelled and an info task exists, cancels that task, clears the task and
 * track-info item references, and removes dialog 3; with no task it does nothing.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

// Referenced classes of package com.mivorio.dev491009.app450293:
//            Radio89324

final class TaskCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    TaskCancelListener(Radio89324 activity)
    {
        radio = activity;
    }

    public final void onCancel(DialogInterface dialogInterface)
    {
        if (radio.infoLoadTask != null)
        {
            radio.infoLoadTask.cancel(true);
            Radio89324.clearInfoLoadTask(radio);
            Radio89324.clearTrackInfoItem(radio);
            radio.removeDialog(3);
        }
    }

    private final Radio89324 radio;
}
