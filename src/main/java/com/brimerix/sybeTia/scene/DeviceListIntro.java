/*
 * Entry screen for one site's devices: it reads siteId, siteName and accessType from the Intent,
 * stores the site in the SupremaAc auth worker and shows the site name as the title. The
 * registered-devices row opens DeviceGroupList and the scan row opens DeviceListScanning. Both
 * forward siteId and accessType with NEW_TASK | CLEAR_TOP and a fade transition. Sign-out goes
 * through a two-button confirmation dialog and SigninRedirectScene.logout.
 */
package com.brimerix.sybeTia.scene;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.dialog.DialogHelper;
import app.listeners.SigninRedirectScene;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.brimerix.sybeTia.R;

public class DeviceListIntro extends SigninRedirectScene {
    /**
     * The empty defaults are replaced by the extras in onCreate, which can set them to null when a
     * key is absent.
     */
    private String siteId = "";
    private String siteName = "";
    private String accessType = "";

    private ImageButton backButton;
    private ImageButton logOutButton;
    private TextView titleLabel;
    private LinearLayout registeredDeviceLayout;
    private LinearLayout scanDeviceLayout;


    private Context context;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setTheme(R.style.AppTheme_NoActionBar_Subs);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_device_list_intro);

        backButton = (ImageButton)findViewById(R.id.btn_back);
        logOutButton = (ImageButton) findViewById(R.id.btn_log_out);
        titleLabel = (TextView)findViewById(R.id.tv_title);
        registeredDeviceLayout = (LinearLayout)findViewById(R.id.registered_device);
        scanDeviceLayout = (LinearLayout)findViewById(R.id.ll_scan_device);

        context = this;

        // 씬 상단의 사이트 이름 지정.
        Bundle extras = getIntent().getExtras();
        // Precondition: the launching Intent must carry extras, otherwise the next line throws.
        siteId = extras.getString("siteId");
        siteName = extras.getString("siteName");
        accessType = extras.getString("accessType");

        // Set site identifier.
        if (siteId != null && !siteId.isEmpty() && SupremaAc.getInstance().getAuthWorker() != null) {
            SupremaAc.getInstance().getAuthWorker().siteId = siteId;
            SupremaAc.getInstance().getAuthWorker().setSiteName(siteName);
        } else {
            Toast.makeText(getApplicationContext(), "Error - No Site", Toast.LENGTH_LONG).show();
        }

        registeredDeviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGroupList();
            }
        });

        scanDeviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openScanning();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        logOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.getInstance().showTwoButtonDialog(DeviceListIntro.this, context.getResources().getString(R.string.popup_sign_out_explain), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only a which value of 0 from the two-button dialog signs the user out.
                        if (which == 0) {
                            ((SigninRedirectScene)context).logout();
                        }
                    }
                });
            }
        });

        // The title is set from the extra as read, even when the site check above failed.
        titleLabel.setText(siteName);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Opens the device group list scene.
     */
    private void openGroupList() {
        Intent intent = new Intent(this, DeviceGroupList.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("siteId", siteId);
        intent.putExtra("accessType", accessType);
        // Empty strings rather than nulls are passed for the parent device and group ids.
        intent.putExtra("parentDeviceId", "");
        intent.putExtra("groupId", "");
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Opens the open ble scanning scene.
     */
    private void openScanning() {
        Intent intent = new Intent(this, DeviceListScanning.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("siteId", siteId);
        // Unlike openGroupList, no parent or group ids are sent to the scanning scene.
        intent.putExtra("accessType", accessType);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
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
