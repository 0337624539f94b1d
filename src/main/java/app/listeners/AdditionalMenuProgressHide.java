/*
 * Runnable for the UI thread that ends AdditionalMenu's busy state: the window takes touches
 * again, pending is cleared and the progress bar is hidden.
 */
package app.listeners;

import android.view.View;
import android.view.WindowManager;

import com.brimerix.sybeTia.scene.AdditionalMenu;

public class AdditionalMenuProgressHide implements Runnable {

    public final AdditionalMenu menu;

    public AdditionalMenuProgressHide(AdditionalMenu menu) {
        this.menu = menu;
    }

    @Override
    public void run() {
        menu.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        menu.pending = false;
        menu.progressBar.setVisibility(View.GONE);
    }
}
