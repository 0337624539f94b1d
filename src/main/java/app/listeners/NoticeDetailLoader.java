/*
 * Fetches a notice's detail from the notice service when the list asks to show a notice. On
 * success it loads the detail's file URL into the given WebView and stores the detail on the
 * notice. On failure the Notices screen shows a load-failed message instead.
 */
package app.listeners;

import android.webkit.WebView;

import app.ui.adapter.NoticeListAdapter;

import com.belrevo.android.libsupremaac.rest.NoticeManagement;
import com.belrevo.android.libsupremaac.rest.response.ResponseNotice;
import com.belrevo.android.libsupremaac.rest.response.ResponseNoticeDetail;
import com.brimerix.sybeTia.R;
import com.brimerix.sybeTia.scene.Notices;

import java.util.Objects;

public class NoticeDetailLoader implements NoticeListAdapter.NoticeListener {
    public final Notices notices;

    public NoticeDetailLoader(final Notices n) { notices = n; }

    @Override
    public void showNotice(final ResponseNotice notice, final WebView webView) {
        NoticeManagement.getInstance()
                .getNoticeDetail(notice.getSiteId(), notice.getNoticeId(), new NoticeManagement.NoticeManagementListener() {
                    public void onFailure(String msg) {
                        notices.showMessage(notices.getResources().getString(R.string.popup_failed_load_notice));
                    }

                    public void onResult(final ResponseNoticeDetail d) {
                        // WebView must be used on the UI thread, so the result is handled in a
                        // Runnable posted there, whichever thread delivers onResult.
                        notices.runOnUiThread(new Runnable() {
                            public void run() {
                                // Only a non-empty URL is loaded and the detail stored on the
                                // notice; an empty one leaves both the WebView and the notice as
                                // they were.
                                if (!Objects.equals(d.getFileUrl(), "")) {
                                    webView.loadUrl(d.getFileUrl());
                                    notice.setResponseNoticeDetail(d);
                                }
                            }
                        });
                    }
                });
    }
}
