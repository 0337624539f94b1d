/*
 * Offers site creation and sign-out on a layout for the empty site list. The create button opens
 * SiteCreate with a fade transition. The log-out button, the back button and system back each post
 * a two-button dialog to the UI thread, and a confirmation calls logout() on this scene. Nothing
 * here sends a server request or touches the auth worker, unlike the list screen.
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

import app.dialog.DialogHelper;
import app.listeners.SigninRedirectScene;

import com.brimerix.sybeTia.R;

public class SiteListEmpty extends SigninRedirectScene {

    /*
    UI Elements
     */
    public ImageButton logOutButton, backButton;
    public Button createSiteButton;
    /**
     * Set to this activity in onCreate; dialog callbacks read strings through it and cast it to
     * SigninRedirectScene to reach logout().
     */
    public Context context;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setTheme(R.style.AppTheme_NoActionBar_Subs);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_site_list_empty);

        logOutButton = findViewById(R.id.btn_log_out);
        createSiteButton = findViewById(R.id.btn_create_new_site);
        backButton = findViewById(R.id.btn_back);

        context = this;

        logOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click handlers already run on the UI thread, so runOnUiThread executes the
                // dialog code at once instead of queuing it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper.getInstance().showTwoButtonDialog(SiteListEmpty.this,
                                context.getResources().getString(R.string.popup_sign_out_explain),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only which == 0 signs out; any other value does nothing.
                                        if (which == 0) {
                                            ((SigninRedirectScene)context).logout();
                                        }
                                    }
                                }
                        );
                    }
                });
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same dialog and same which == 0 rule as the log-out button.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper.getInstance().showTwoButtonDialog(SiteListEmpty.this,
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

            }
        });

        createSiteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the static helper, which calls openSiteCreate on this instance.
                onCreateSiteClicked(SiteListEmpty.this);
            }
        });

    }

    /**
     * Static forwarder to openSiteCreate on the given instance.
     */
    public static void onCreateSiteClicked(SiteListEmpty empty) {
        empty.openSiteCreate();
    }

    /**
     * NEW_TASK with CLEAR_TOP brings an existing SiteCreate forward and removes activities above
     * it; the fade pair replaces the default transition.
     */
    public final void openSiteCreate() {
        Intent intent = new Intent(this, SiteCreate.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * On leaving, the incoming screen gets no animation and this one fades out.
     */
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogHelper.getInstance().showTwoButtonDialog(SiteListEmpty.this,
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
