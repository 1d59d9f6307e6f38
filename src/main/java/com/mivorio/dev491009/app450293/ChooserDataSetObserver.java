/*
 * Forwards change and invalidation events from an observed data set to the adapter of an
 * ActivityChooserView, so anything observing that adapter refreshes as well.
 */
package com.mivorio.dev491009.app450293;

import android.database.DataSetObserver;

// Referenced classes of package com.mivorio.dev491009.app450293:
//            ActivityChooserView

final class ChooserDataSetObserver extends DataSetObserver
{

    ChooserDataSetObserver(ActivityChooserView view)
    {
        super();
        chooserView = view;
    }

    public final void onChanged()
    {
        super.onChanged();
        chooserView.adapter.notifyDataSetChanged();
    }

    public final void onInvalidated()
    {
        super.onInvalidated();
        chooserView.adapter.notifyDataSetInvalidated();
    }

    /**
     * The adapter is read from this view on every callback, so it must be set before the first
     * notification arrives.
     */
    private final ActivityChooserView chooserView;
}
