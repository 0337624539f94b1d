/*
 * Hides the manager's loading layout when run, and does nothing if that layout is null, so running
 * it before the layout is set is harmless.
 */
package app.listeners;

import android.view.View;

public class HideViewRunnable implements Runnable {
    public final CardPagerManager owner;

    public HideViewRunnable(final CardPagerManager o) { owner = o; }

    public void run() {
        if (owner.loadingLayout != null) {
            owner.loadingLayout.setVisibility(View.GONE);
        }
    }
}
