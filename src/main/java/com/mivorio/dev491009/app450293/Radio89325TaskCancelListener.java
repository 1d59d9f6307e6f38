/*
 * Dialog cancel listener that aborts a running track info lookup held by the activity and resets
 * the related state, so a cancelled progress dialog leaves no pending task or item behind.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

// Referenced classes of package com.mivorio.dev491009.app450293:
//            Radio89325

final class Radio89325TaskCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    Radio89325TaskCancelListener(Radio89325 activity)
    {
        radio = activity;
    }

    /**
     * Does nothing unless infoTask exists; then it interrupts the task with cancel(true) and
     * removes dialog 3.
     */
    public final void onCancel(DialogInterface dialogInterface)
    {
        if (radio.infoTask != null)
        {
            radio.infoTask.cancel(true);
            // The task and pending item are cleared after cancel(true), so a later cancel finds
            // nothing and does nothing.
            Radio89325.clearInfoTask(radio);
            Radio89325.clearPendingItem(radio);
            radio.removeDialog(3);
        }
    }

    private final Radio89325 radio;
}
