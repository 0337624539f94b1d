/*
 * Read-only device and card information screen. onCreate only binds the views and the back button.
 * onResume refills the labels each time the scene comes to the front: the device type and OS
 * version from ByteUtil, Bluetooth presence and on/off state, whether GPS or network location is
 * enabled, NFC support and state, fixed app and SDK version strings, and the stored card's ID type
 * and registration date from CardStore.
 */
package com.brimerix.sybeTia.scene;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.card.CardStore;
import app.util.ByteUtil;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.brimerix.sybeTia.R;

public class SettingInfo extends AcScene {
    private Context context = null;

    ImageButton backButton = null;
    TextView deviceTypeText = null;
    TextView osVersionText = null;
    TextView bleSupportedText = null;
    TextView bleStatusText = null;
    TextView bleLocationText = null;
    TextView nfcSupportedText = null;
    TextView nfcStatusText = null;
    TextView appVersionText = null;
    TextView sdkVersionText = null;
    TextView registeredDateText = null;
    TextView credentialTypeText = null;
    TextView credentialIdTypeText = null;
    BluetoothAdapter bluetoothAdapter = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        //set theme
        setTheme(R.style.AppTheme_NoActionBar_Subs);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.scene_setting_info);

        context = this;

        backButton = (ImageButton) findViewById(R.id.btn_back);
        deviceTypeText = (TextView) findViewById(R.id.tv_device_type);
        osVersionText = (TextView) findViewById(R.id.tv_device_os_version);
        bleSupportedText = (TextView) findViewById(R.id.tv_device_ble_supported);
        bleStatusText = (TextView) findViewById(R.id.tv_device_ble_status);
        bleLocationText = (TextView) findViewById(R.id.tv_device_ble_location_service);
        nfcSupportedText = (TextView) findViewById(R.id.tv_device_nfc_supported);
        nfcStatusText = (TextView) findViewById(R.id.tv_device_nfc_status);
        appVersionText = (TextView) findViewById(R.id.tv_device_app_version);
        sdkVersionText = (TextView) findViewById(R.id.tv_device_sdk_version);
        registeredDateText = (TextView) findViewById(R.id.tv_device_credential_registered_date);
        credentialTypeText = (TextView) findViewById(R.id.tv_device_credential_type);
        credentialIdTypeText = (TextView) findViewById(R.id.tv_device_credential_id_type);

        //Back Btn Event
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        deviceTypeText.setText(ByteUtil.getDeviceType());
        osVersionText.setText(ByteUtil.getOsVersion());

        // A null default adapter means the device has no Bluetooth, so both the supported and
        // status labels then read no and off.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            bleSupportedText.setText(R.string.info_no_value);
        }
        else {
            bleSupportedText.setText(R.string.info_yes_value);
        }

        if ((bluetoothAdapter != null)&&(bluetoothAdapter.isEnabled())) {
            bleStatusText.setText(R.string.info_on_value);
        }
        else {
            bleStatusText.setText(R.string.info_off_value);
        }

        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isNetworkEnabled = false;
        // Either the GPS or the network provider counts as enabled. If the query throws, the flag
        // stays false and the default text is shown.
        try {
            isNetworkEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }catch(Exception e){}
        if (!isNetworkEnabled) {
            bleLocationText.setText(R.string.setting_info_device_ble_location_service_default);
        }
        else {
            bleLocationText.setText(R.string.setting_info_device_ble_location_service_allow);
        }

        NfcManager nfcManager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
        NfcAdapter adapter = nfcManager.getDefaultAdapter();

        // "Supported" also needs hasNfcHce() to return true, not just NFC hardware.
        if ((adapter != null) && SupremaAc.getInstance().hasNfcHce()) {
            nfcSupportedText.setText(R.string.info_yes_value);
        }
        else {
            nfcSupportedText.setText(R.string.info_no_value);
        }

        // Status does not depend on the HCE check: an adapter that is switched on reads "on" even
        // when "supported" reads no.
        if ((adapter != null)&&(adapter.isEnabled())) {
            nfcStatusText.setText(R.string.info_on_value);
        }
        else {
            nfcStatusText.setText(R.string.info_off_value);
        }

        // These are fixed literals, not values read from the package or the library at run time.
        appVersionText.setText("1.0.4(10)");
        sdkVersionText.setText("2.3.33");


        String idType = "";
        String registeredDate = "";
        // If either CardStore call throws, both labels show "-", even when the first call
        // succeeded. The finally block then writes whichever values are set.
        try {
            idType = CardStore.getInstance().getCardFormattedIdType();
            registeredDate = CardStore.getInstance().getCardFormattedRegisteredDate();
        }
        catch (Exception e) {
            idType = "-";
            registeredDate = "-";
        }
        finally {
            credentialIdTypeText.setText(idType);
            registeredDateText.setText(registeredDate);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Same exit animation as the settings scene: no enter animation, and this scene slides out
        // to the right.
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
