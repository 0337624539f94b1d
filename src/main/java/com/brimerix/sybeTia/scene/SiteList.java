/*
 * Shows the user's sites in a RecyclerView and routes each action to another screen. Tapping a
 * site starts a role check by siteId, then opens DeviceListIntro; the create button opens
 * SiteCreate. The list adapter also serves as the shared auth worker's listener, and onDestroy
 * clears that listener only while it still holds this adapter. With the intent extra FROM equal to
 * "SIGNIN", the list is filled from devices the auth worker already holds, sorted by name
 * ascending; otherwise the held devices are cleared and a site list request is sent. The back
 * button, the log-out button and system back all ask for sign-out confirmation before calling
 * logout().
 */
package com.brimerix.sybeTia.scene;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.card.packet2.Site;
import app.device.list.NameScanList;
import app.dialog.DialogHelper;
import app.listeners.SigninRedirectScene;
import app.ui.adapter.SiteListAdapter;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.belrevo.android.libsupremaac.rest.RestApiRequest;
import com.brimerix.sybeTia.R;

/**
 * Extends SigninRedirectScene, whose logout() each confirmed sign-out dialog reaches through the
 * context field.
 */
public class SiteList extends SigninRedirectScene {

    /*
      UI Elements
     */
    public Button createSiteButton;
    public ImageButton backButton;
    public ImageButton logOutButton;
    /**
     * Set to this activity in onCreate; the dialog callbacks read resources through it and cast it
     * back to SigninRedirectScene to call logout().
     */
    public Context context;

    public RecyclerView siteRecyclerView;
    /**
     * Built in onCreate, then both attached to the RecyclerView and assigned to the auth worker's
     * listener; onDestroy compares against this reference.
     */
    public SiteListAdapter siteAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView, so the inflated layout
        // picks it up.
        setTheme(R.style.AppTheme_NoActionBar_Subs);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_site_list);

        backButton = findViewById(R.id.btn_back);
        logOutButton = findViewById(R.id.btn_log_out);
        createSiteButton = findViewById(R.id.btn_create_new_site);
        siteRecyclerView = findViewById(R.id.recycler_site_list);
        context = this;
        createSiteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCreateSiteClicked(SiteList.this);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a which value of 0 leads to logout(); any other value closes the choice
                // without effect.
                DialogHelper.getInstance().showTwoButtonDialog(SiteList.this,
                        context.getResources().getString(R.string.popup_sign_out_explain),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    ((SigninRedirectScene)context).logout();
                                }
                            }
                        }
                );
            }
        });

        // Shows the same sign-out confirmation as the back button, with the same which == 0 rule.
        logOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.getInstance().showTwoButtonDialog(SiteList.this,
                        context.getResources().getString(R.string.popup_sign_out_explain),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    ((SigninRedirectScene)context).logout();
                                }
                            }
                        }
                );
            }
        });

        // On selection the site's role is fetched for site.siteId; retCode 0 opens the device list
        // for that site, and any other code shows the permission message instead.
        siteAdapter = new SiteListAdapter(this, new SiteListAdapter.SiteSelectionListener(){
            @Override
            public void onSiteSelected(Site site) {
                SupremaAc.getInstance().getRestApi().getSiteRole(new RestApiRequest.RestApiStatusListener() {
                    @Override
                    public void onProcess(final int retCode, final String retMsg) {

                        if(retCode == 0) {
                            openDeviceListForSite(SiteList.this, site);
                        }
                        else {
                            DialogHelper.getInstance().showMessage(context,context.getString(R.string.popup_permission_message), null);
                        }
                    }
                }, site.siteId);
            }
        });


        siteRecyclerView.setAdapter(siteAdapter);
        siteRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is handed to SupremaAc.getInstance().getAuthWorker().listener before either branch below notifies it.
        SupremaAc.getInstance().getAuthWorker().listener = siteAdapter;

        // equals is called on the literal, so a missing FROM extra gives null here and falls to
        // the else branch instead of throwing.
        if ("SIGNIN".equals(getIntent().getStringExtra("FROM"))) {
            /// 결과값이 사이트 리스트 페이지를 거쳐서 들어온 경우니까 별도의 통신 요청 없이 UI 갱신
            siteAdapter.onResultList(SupremaAc.getInstance().getAuthWorker().getSortedDevices(NameScanList.NameSortOrder.SORT_NAME_ASC));
        }
        else {
            SupremaAc.getInstance().getAuthWorker().devices.clear();
            // On retCode 0 only notifyDataSetChanged is called, so no rows are passed in this
            // callback; any other code shows fullMsg in a message dialog.
            SupremaAc.getInstance().getRestApi().getSiteList(0, 100, "asc", new RestApiRequest.RestApiStatusListener() {
                @Override
                public void onProcess(final int retCode, final String fullMsg) {
                    if(retCode == 0){
                        siteAdapter.notifyDataSetChanged();
                    } else {
                        DialogHelper.getInstance().showMessage(context,fullMsg, null);
                    }
                }
            });
        }

    }

    /**
     * Static entry points for the click and selection handlers; each forwards to the instance
     * method of the given SiteList.
     */
    public static void onCreateSiteClicked(SiteList list) {
        list.openSiteCreate();
    }
    public static void openDeviceListForSite(SiteList list, Site site) {list.openDeviceList(site);}

    /**
     * NEW_TASK together with CLEAR_TOP brings an existing SiteCreate forward and removes
     * activities above it in its task; the fade pair replaces the default transition.
     */
    public final void openSiteCreate() {
        Intent intent = new Intent(this, SiteCreate.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * DeviceListIntro receives siteId, siteName and, under the key accessType, the site's address
     * field.
     */
    public final void openDeviceList(Site site) {
        Intent intent = new Intent(this, DeviceListIntro.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("siteId",site.siteId);
        intent.putExtra("siteName",site.name);
        intent.putExtra("accessType",site.address);

        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * On exit no animation is used for the incoming screen and this one fades out.
     */
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    /**
     * super.onBackPressed is never called, so system back does not close this screen; it shows the
     * same sign-out confirmation as the two buttons.
     */
    @Override
    public void onBackPressed() {
        DialogHelper.getInstance().showTwoButtonDialog(SiteList.this,
                context.getResources().getString(R.string.popup_sign_out_explain),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            ((SigninRedirectScene)context).logout();
                        }
                    }
                }
        );
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The listener is cleared only if it still points at this adapter, so a listener another
        // screen set since then is left in place.
        if (SupremaAc.getInstance().getAuthWorker().listener == siteAdapter) {
            SupremaAc.getInstance().getAuthWorker().listener = null;
        }
        super.onDestroy();
    }

}
