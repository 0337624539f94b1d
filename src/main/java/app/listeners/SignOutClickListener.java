/*
 * On click, shows a two-button dialog with the sign-out explanation; a button reported as index 0
 * logs out through the SigninRedirectScene that the site's context is cast to.
 */
package app.listeners;

import android.content.DialogInterface;
import android.view.View;

import app.dialog.DialogHelper;

import com.brimerix.sybeTia.R;
import com.brimerix.sybeTia.scene.SiteCreate;

public class SignOutClickListener implements View.OnClickListener {
    public final SiteCreate site;

    public SignOutClickListener(SiteCreate siteCreate) {
        this.site = siteCreate;
    }

    public void onClick(View view) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // Only index 0 leads to logout; any other button index does nothing here.
                if (i == 0) {
                    ((SigninRedirectScene) SignOutClickListener.this.site.context).logout();
                }
            }
        };
        DialogHelper.getInstance().showTwoButtonDialog(this.site, this.site.context.getResources().getString(R.string.popup_sign_out_explain), listener);
    }
}
