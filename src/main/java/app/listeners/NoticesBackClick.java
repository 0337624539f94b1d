/*
 * Click listener that routes a tap to Notices.onBackPressed, so the view acts like the back key.
 */
package app.listeners;

import android.view.View;

import com.brimerix.sybeTia.scene.Notices;

public class NoticesBackClick implements View.OnClickListener {

    public final Notices notices;

    public NoticesBackClick(Notices notices) {
        this.notices = notices;
    }

    @Override
    public void onClick(View v) {
        notices.onBackPressed();
    }
}
