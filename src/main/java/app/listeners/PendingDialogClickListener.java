/*
 * Handles a dialog choice for a pending item: the first list entry shows the loading view and
 * removes the held key's item two seconds later on the main thread.
 */
package app.listeners;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class PendingDialogClickListener implements DialogInterface.OnClickListener {

    public final PendingItemLoader holder;

    public PendingDialogClickListener(final PendingItemLoader h) { holder = h; }

    public void onClick(DialogInterface dialog, int which) {
        // Dialog buttons report negative values, so only the first list item, index 0, acts.
        if (which == 0) {
            CardPagerManager p = holder.pager;
            String k = holder.key;
            p.showLoading();
            new Handler(Looper.getMainLooper()).postDelayed(
                    new ItemRemoveRunnable(p, k), 2000);
        }
    }
}
