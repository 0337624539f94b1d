/*
 * Runnable that puts AdditionalMenu into its busy state. The window stops taking touches, the
 * progress bar shows and pending is set. progressRunnable is then scheduled on handler after
 * timeoutMillis.
 */
package app.listeners;

import android.view.View;
import android.view.WindowManager;

import com.brimerix.sybeTia.scene.AdditionalMenu;

public class AdditionalMenuProgressShow implements Runnable {

    public final AdditionalMenu menu;

    public AdditionalMenuProgressShow(AdditionalMenu menu) {
        this.menu = menu;
    }

    @Override
    public void run() {
        menu.getWindow()
                .setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        menu.progressBar.setVisibility(View.VISIBLE);
        menu.pending = true;
        menu.handler.postDelayed(menu.progressRunnable, menu.timeoutMillis.intValue());
    }
}
