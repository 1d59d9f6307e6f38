/*
 * Button listener for Radio89325's track-info dialog. Like the cancel listener, it leaves
 * showingTrackInfo false whether the dialog is closed by a button or by cancelling.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

// Referenced classes of package com.mivorio.dev491009.app450293:
//            Radio89325

final class Radio89325DialogDismissListener
    implements android.content.DialogInterface.OnClickListener
{

    Radio89325DialogDismissListener(Radio89325 activity)
    {
        radio = activity;
    }

    /**
     * Every button clears showingTrackInfo; the button index i is ignored, so all buttons act the
     * same.
     */
    public final void onClick(DialogInterface dialogInterface, int i)
    {
        radio.showingTrackInfo = false;
    }

    /**
     * The activity whose flag is cleared.
     */
    private final Radio89325 radio;
}
