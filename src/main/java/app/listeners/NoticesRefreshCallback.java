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
        // The list is refreshed only once scrollLoader is hidden. Otherwise this callback does
        // nothing.
        if (!notices.scrollLoader.hidden) {
            return;
        }
        notices.noticeAdapter.notifyDataSetChanged();
    }
}
