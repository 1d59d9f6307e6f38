/*
 * Dialog button handler that clears the activity's showingTrackInfo flag, whichever button index
 * is passed in.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

// Referenced classes of package com.mivorio.dev491009.app450293:
//            Radio89324

final class DialogDismissListener
    implements android.content.DialogInterface.OnClickListener
{

    DialogDismissListener(Radio89324 activity)
    {
        radio = activity;
    }

    public final void onClick(DialogInterface dialogInterface, int i)
    {
        radio.showingTrackInfo = false;
    }

    private final Radio89324 radio;
}
