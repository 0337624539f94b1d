/*
 * Shows the result of creating a site. It finds the site whose id arrived in the "siteId" extra in
 * the auth worker's device list and shows that site's initials and name. Tapping the site card
 * opens DeviceListIntro for that site, while both the back button and the site list button open
 * SiteList. The sign-out button asks for confirmation in a two-button dialog and calls logout only
 * when the dialog reports button index 0.
 */
package com.brimerix.sybeTia.scene;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.card.packet2.Site;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.brimerix.sybeTia.R;
import app.dialog.DialogHelper;
import app.listeners.SigninRedirectScene;

public class SiteCreateComplete extends SigninRedirectScene {
    public Context context;
    public FrameLayout siteItemLayout;
    public Button siteListButton;
    public TextView siteWordsView;
    public TextView siteNameView;
    public ImageButton backButton;
    public ImageButton logOutButton;

    public Site site;
    public String siteId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setTheme(R.style.AppTheme_NoActionBar_Subs);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_site_create_complete);

        backButton = (ImageButton) findViewById(R.id.btn_back);
        logOutButton = (ImageButton) findViewById(R.id.btn_log_out);
        siteItemLayout = (FrameLayout) findViewById(R.id.fl_site_list_complete_site_item);
        siteListButton = (Button) findViewById(R.id.btn_site_list_main);
        siteNameView = (TextView) findViewById(R.id.txv_site_name);
        siteWordsView = (TextView) findViewById(R.id.txv_site_two_words);
        context = this;

        // Back moves on to SiteList rather than returning to SiteCreate.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSiteList();
            }
        });

        logOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.getInstance().showTwoButtonDialog(
                        SiteCreateComplete.this,
                        context.getResources().getString(R.string.popup_sign_out_explain),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only button index 0 signs out; any other index does nothing. The
                                // cast holds because context is this activity, which is a
                                // SigninRedirectScene.
                                if (which == 0) {
                                    ((SigninRedirectScene)context).logout();
                                }
                            }
                        }
                );
            }
        });

        siteItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the site looked up in onCreate, which has run before any click can arrive.
                openDeviceListIntro(site);
            }
        });

        siteListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSiteList();
            }
        });

        // The launching intent must carry "siteId", and getAuthWorker().getDevice(siteId) must return a site. Both
        // results are used without a null check.
        siteId = getIntent().getExtras().getString("siteId");

        site = SupremaAc.getInstance().getAuthWorker().getDevice(siteId);


        // The card shows the site's initials and its name.
        siteWordsView.setText(site.getInitials());
        siteNameView.setText(site.name);
    }

    /**
     * Unlike Signin's openSiteList, this launch adds no FROM extra.
     */
    public final void openSiteList() {
        Intent intent = new Intent(this, SiteList.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public final void openDeviceListIntro(Site site) {
        Intent intent = new Intent(this, DeviceListIntro.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The keys that SiteList sends; the create answer gives no access type, so none is sent.
        intent.putExtra("siteId", site.siteId);
        intent.putExtra("siteName", site.name);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void finish() {
        super.finish();
        // Closing fades out with no enter animation.
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
