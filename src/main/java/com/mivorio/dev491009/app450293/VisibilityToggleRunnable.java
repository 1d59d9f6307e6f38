/*
 * Alternates the visibility of the time text on successive runs, showing timeCurrent when showHint
 * is true and hiding it otherwise, then flips showHint; without a time view it does nothing.
 */
package com.mivorio.dev491009.app450293;

// Referenced classes of package com.mivorio.dev491009.app450293:
//            Radio89325

final class VisibilityToggleRunnable
    implements Runnable
{

    VisibilityToggleRunnable(Radio89325 activity)
    {
        radio = activity;
    }

    public final void run()
    {
        if (radio.timeCurrent != null)
        {
            // Visibility 4 is View.INVISIBLE, which keeps the view's layout space, so hiding the
            // text does not move other views; 0 is View.VISIBLE.
            if (radio.showHint)
                radio.timeCurrent.setVisibility(0);
            else
                radio.timeCurrent.setVisibility(4);
            Radio89325 owner = radio;
            boolean nextShowHint;
            if (!radio.showHint)
                nextShowHint = true;
            else
                nextShowHint = false;
            owner.showHint = nextShowHint;
        }
    }

    private final Radio89325 radio;
}
