package app.listeners;

import app.dialog.LoadingPopup;

import com.brimerix.sybeTia.scene.Notices;

public class NoticesRefreshCallback implements LoadingPopup.LoadingCallback {

    public final Notices notices;

    public NoticesRefreshCallback(Notices notices) {
        this.notices = notices;
    }

    @Override
    public void onHidden() {
        // The list is refreshed only once loadingPopup is hidden. Otherwise this callback does
        // nothing.
        if (!notices.loadingPopup.hidden) {
            return;
        }
        notices.adapter.notifyDataSetChanged();
    }
}
