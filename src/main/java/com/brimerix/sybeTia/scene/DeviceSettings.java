/*
 * Shows one access device's details and lets an admin rename it over the REST API and set its card
 * ID output method over BLE. onCreate fills the views from intent extras, picks a device picture
 * from the model string, and makes this screen the key store listener, so scanned devices reach
 * onItemResult and then loadDevice. loadDevice pushes values into three BehaviorSubjects, and the
 * subscribers set up at the end of onCreate turn those values into radio, battery and enabled
 * states. applyCardIdOutputMethod reads the last method value, writes it to the loaded device
 * through a scan, and reports through a SingleEmitter; showCardIdResult and onCardIdUpdateError
 * turn the outcome into a dialog.
 */
package com.brimerix.sybeTia.scene;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.card.packet2.Device;
import app.device.list.ScanManager;
import app.sybetia.PermissionHelper;
import app.common.ResultStatus;
import app.dialog.DialogHelper;
import app.listeners.DeviceSettingsSpinStart;
import app.listeners.DeviceSettingsSpinStop;
import app.listeners.DeviceSettingsSyncClick;
import app.listeners.SigninRedirectScene;
import app.ui.adapter.DeviceSettingsAdapter;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.belrevo.android.libsupremaac.rest.RestApiRequest;
import com.belrevo.android.libsupremaac.utils.AcNetworkManager;
import com.brimerix.sybeTia.R;

import io.reactivex.SingleEmitter;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public class DeviceSettings extends SigninRedirectScene implements SupremaAc.ResultCallback {
	public String tag = DeviceSettings.class.getSimpleName();

	public Context context;

	public ImageButton backButton;
	public ImageButton logOutButton;

	public ImageView deviceImage;
	public EditText deviceNameEdit;
	public TextView deviceIdText;
	public TextView deviceModelText;
	public RecyclerView settingsList;
	public DeviceSettingsAdapter settingsAdapter;
	public Button nameApplyButton;
	public FrameLayout nameApplyLoader;
	public ImageView nameApplyLoaderImage;
	public ViewPropertyAnimator nameApplyAnimator;
	public TextView batteryText;
	public ConstraintLayout cardIdOutputLayout;
	public TextView fixingDeviceText;
	public RadioButton fixingDeviceRadio;
	public TextView userCardIdText;
	public RadioButton userCardIdRadio;
	public TextView noOutputText;
	public RadioButton noOutputRadio;
	public EditText customCardIdEdit;
	public RadioButton customCardIdRadio;
	public Button cardIdApplyButton;
	public FrameLayout cardIdApplyLoader;
	public ImageView cardIdApplyLoaderImage;
	public ViewPropertyAnimator cardIdApplyAnimator;
	public ConstraintLayout apbSettingLayout;


	/**
	 * These defaults hold only when there are no extras; a missing extra key makes getString
	 * return null, which the TextUtils.isEmpty checks below allow for.
	 */
	public String siteAccessType = "";
	public String deviceName = "";
	public String deviceSerial = "";
	public String deviceModel = "";
	public String deviceId = "";
	public String devicePublicKey = "";
	/**
	 * Comes from extras and is false when the key is absent; later scan results replace it through
	 * batteryWarningSubject.
	 */
	public boolean batteryWarning;
	public Device selectedDevice;

	/**
	 * Requires a 0x or 0X prefix and at least one hex digit, anchored only at the end, and is used
	 * with find(); "0x1A" matches and "1A" does not.
	 */
	private static final Pattern HEX_PATTERN = Pattern.compile( "0[xX][0-9a-fA-F]+$", Pattern.CASE_INSENSITIVE );

	/**
	 * Holds no starting value, so its subscriber does nothing until loadDevice emits.
	 */
	public BehaviorSubject<Boolean> batteryWarningSubject = BehaviorSubject.create();
	/**
	 * Starts false, so the output method controls stay dimmed and disabled until a device with the
	 * matching serial is loaded.
	 */
	public BehaviorSubject<Boolean> controlsEnabledSubject = BehaviorSubject.createDefault(false);
	/**
	 * Method codes: 0 is user card ID, 1 no output, 2 fixing device, 4 custom. The starting value
	 * of -1 leaves every radio unchecked.
	 */
	public BehaviorSubject<Integer> outputMethodSubject = BehaviorSubject.createDefault(-1);

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView so the inflated views use
		// it.
		setTheme( R.style.AppTheme_NoActionBar_Subs );
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene_device_settings);
		SupremaAc.getInstance().setBleMode( SupremaAc.MODE_ADMIN );

		// The anonymous listeners and dialog calls below use this field as their Context.
		context = this;

		this.backButton = (ImageButton) findViewById(R.id.btn_back);
		this.logOutButton = (ImageButton) findViewById(R.id.btn_log_out);

		this.deviceImage = (ImageView) findViewById(R.id.iv_device_image);
		this.deviceNameEdit = (EditText) findViewById(R.id.et_device_name);
		this.deviceIdText = (TextView) findViewById(R.id.tv_device_id_value);
		this.deviceModelText = (TextView) findViewById(R.id.tv_device_model_value);
		this.settingsList = (RecyclerView) findViewById(R.id.rv_device_settings_list);
		this.nameApplyButton = (Button) findViewById(R.id.btn_device_name_apply);
		this.nameApplyLoader = (FrameLayout) findViewById( R.id.loader_device_name_apply );
		this.nameApplyLoaderImage = (ImageView) findViewById( R.id.img_loader_device_name_apply );

		this.cardIdOutputLayout = findViewById(R.id.cl_card_id_output_method);
		this.batteryText = findViewById(R.id.tv_apb_device_battery);
		this.fixingDeviceText = findViewById(R.id.tv_fixing_device);
		this.fixingDeviceRadio = findViewById(R.id.r_btn_fixing_device);
		this.userCardIdText = findViewById(R.id.tv_user_card_id);
		this.userCardIdRadio = findViewById(R.id.r_btn_user_card_id);
		this.noOutputText = findViewById(R.id.tv_no_output);
		this.noOutputRadio = findViewById(R.id.r_btn_no_output);
		this.customCardIdEdit = findViewById(R.id.et_card_id_user_custom);
		this.customCardIdRadio = findViewById(R.id.r_btn_card_id_user_custom);
		this.cardIdApplyButton = findViewById(R.id.btn_card_id_output_method_apply);
		this.cardIdApplyLoader = findViewById(R.id.loader_card_id_output_method_apply);
		this.cardIdApplyLoaderImage = findViewById(R.id.img_card_id_output_method_apply);

		// The list stays hidden, though loadDevice still feeds its adapter.
		settingsList.setVisibility(View.GONE);
		this.apbSettingLayout = findViewById(R.id.cl_apb_device_setting);

		// Without extras every field keeps its empty default, and the battery text stays unset
		// until batteryWarningSubject emits.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			siteAccessType = extras.getString("siteAccessType");
			deviceName = extras.getString("deviceName");
			deviceSerial = extras.getString("deviceSerial");
			deviceModel = extras.getString("deviceModel");
			devicePublicKey = extras.getString("devicePublicKey");
			deviceId = extras.getString("deviceId");
			batteryWarning = extras.getBoolean("deviceBatteryWarning");

			if (this.deviceNameEdit != null && !TextUtils.isEmpty(deviceName)) {
				this.deviceNameEdit.setText(deviceName);
			}

			if (this.deviceIdText != null && !TextUtils.isEmpty(deviceSerial)) {
				this.deviceIdText.setText(deviceSerial);
			}

			if (this.deviceModelText != null && !TextUtils.isEmpty(deviceModel)) {
				this.deviceModelText.setText(deviceModel);
			}

			if ( this.deviceImage != null && !TextUtils.isEmpty( deviceModel ) ) {
				// Example: "XPD2-MDB rev" becomes "XPD2-MDB" and is split on '-' or '_' into
				// ["XPD2", "MDB"]. "BS2" yields only ["BS2"], so reading index 1 throws, which is
				// caught, and subString stays "".
				String[] deviceModelString = deviceModel.split(" ")[0].split("-|_");
				String modelString = deviceModelString[0];
				String subString = "";
				try {
					subString = deviceModelString[1];
				} catch ( Exception e ) {
					e.printStackTrace();
				}

				// AE, AP, XP2 and XPD2 are matched exactly, all other models case-insensitively
				switch ( modelString ) {
					case "AE":
						if( subString.equals("M") ) this.deviceImage.setBackground(getDrawable(R.drawable.ae_boot_master_reader));
						break;
					// H and M share one picture; any other suffix leaves the layout's default
					// background.
					case "AP":
						if ( subString.equals("H") ) this.deviceImage.setBackground(getDrawable(R.drawable.ap_boot_master_reader));
						if ( subString.equals("M") ) this.deviceImage.setBackground(getDrawable(R.drawable.ap_boot_master_reader));
						if ( subString.equals("B") ) this.deviceImage.setBackground(getDrawable(R.drawable.ap_boot_standard_reader));
						break;
					case "XP2":
					case "XPD2":
						// An unlisted suffix such as "XP2-ABC" leaves the background unchanged.
						switch ( subString ) {
							case "MDB": this.deviceImage.setBackground(getDrawable(R.drawable.xpd2_mdb_reader)); break;
							case "MAPB": this.deviceImage.setBackground(getDrawable(R.drawable.xpd2_mdb_reader)); break;
							case "GDB": this.deviceImage.setBackground(getDrawable(R.drawable.xpd2_gdb_reader)); break;
							case "GKDB": this.deviceImage.setBackground(getDrawable(R.drawable.xpd2_gkdb_reader)); break;
						}
						break;
					default:
						switch ( modelString.toLowerCase() ) {
							case "bew2": this.deviceImage.setBackground(getDrawable(R.drawable.bew2_pic)); break;
							case "bew3": this.deviceImage.setBackground(getDrawable(R.drawable.bew3_pic)); break;
							case "bs2": this.deviceImage.setBackground(getDrawable(R.drawable.bs2_pic)); break;
							case "bsl2": this.deviceImage.setBackground(getDrawable(R.drawable.bsl2_pic)); break;
							case "bsa2": this.deviceImage.setBackground(getDrawable(R.drawable.bsa2_pic)); break;
							case "bs2a": this.deviceImage.setBackground(getDrawable(R.drawable.bs2a_pic)); break;
							case "bs3": this.deviceImage.setBackground(getDrawable(R.drawable.bs3_pic)); break;
							case "bep2": this.deviceImage.setBackground(getDrawable(R.drawable.bep2_pic)); break;
							case "bln2": this.deviceImage.setBackground(getDrawable(R.drawable.bln2_pic)); break;
							case "ber2": this.deviceImage.setBackground(getDrawable(R.drawable.ber2_pic)); break;
							case "fl": this.deviceImage.setBackground(getDrawable(R.drawable.fl_pic)); break;
							case "fsf2": this.deviceImage.setBackground(getDrawable(R.drawable.fsf2_pic)); break;
							case "fs2": this.deviceImage.setBackground(getDrawable(R.drawable.fs2_pic)); break;
							// Chosen by the suffix's first letter, ignoring case: q or o get their
							// own pictures, and anything else, including an empty suffix, gets the
							// l picture.
							case "xs2":
								if( subString.toLowerCase().startsWith("q") ) this.deviceImage.setBackground(getDrawable(R.drawable.xs2_q_ble_reader));
								else if( subString.toLowerCase().startsWith("o") ) this.deviceImage.setBackground(getDrawable(R.drawable.xs2_o_ble_reader));
								else this.deviceImage.setBackground(getDrawable(R.drawable.xs2_l_ble_reader));
								break;
							// Any model not named above gets this fallback picture.
							default: this.deviceImage.setBackground(getDrawable(R.drawable.xs2_no_ble_reader)); break;
						}
						break;
				}
			}

			// The anti-passback block is kept only for a model of exactly "AP-B". Calling equals
			// on the constant also handles a null deviceModel.
			if (!"AP-B".equals(deviceModel)) {
				apbSettingLayout.setVisibility(View.GONE);
			}
			// Shows the battery state from the extras right away, before any scan result arrives.
			updateBatteryText(batteryWarning);
		}

		if (this.backButton != null) {
			this.backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}

		if (this.logOutButton != null) {
			this.logOutButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogHelper.getInstance().showTwoButtonDialog( context, getResources().getString(R.string.popup_sign_out_explain), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only a button index of 0 logs out; any other choice just closes the
							// dialog.
							if(which == 0) {
								((SigninRedirectScene)context).logout();
							}
						}
					});
				}
			});
		}

		if (this.nameApplyButton != null) {
			this.nameApplyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					applyDeviceName();
				}
			});
		}

		if ( this.noOutputText != null && this.noOutputRadio != null ) {
			// Each label and its radio push the same code, and selectCardIdMethod then sets which
			// radio is checked, so tapping the text behaves like tapping the radio.
			this.noOutputText.setOnClickListener( v -> outputMethodSubject.onNext(1) );
			this.noOutputRadio.setOnClickListener( v -> outputMethodSubject.onNext(1) );
		}
		if ( this.fixingDeviceText != null && this.fixingDeviceRadio != null ) {
			this.fixingDeviceText.setOnClickListener( v -> outputMethodSubject.onNext(2) );
			this.fixingDeviceRadio.setOnClickListener( v -> outputMethodSubject.onNext(2) );
		}
		if ( this.userCardIdText != null && this.userCardIdRadio != null ) {
			this.userCardIdText.setOnClickListener( v -> outputMethodSubject.onNext(0) );
			this.userCardIdRadio.setOnClickListener( v -> outputMethodSubject.onNext(0) );
		}
		if ( this.customCardIdEdit != null && this.customCardIdRadio != null ) {
			// Only gaining focus selects the custom method (4); losing focus changes nothing.
			this.customCardIdEdit.setOnFocusChangeListener( (v, focused) -> {
				if ( focused ) {
					outputMethodSubject.onNext(4);
				}
			} );
			this.customCardIdRadio.setOnClickListener( v -> outputMethodSubject.onNext(4) );
		}

		if ( this.cardIdApplyButton != null ) {
			this.cardIdApplyButton.setOnClickListener( new DeviceSettingsSyncClick(this) );
		}

		if( settingsList != null ) {
			settingsAdapter = new DeviceSettingsAdapter(this);
			settingsList.setAdapter(settingsAdapter);
			settingsList.setLayoutManager( new LinearLayoutManager( this ));
		}

		// When BLE scanning is not active, a dialog is shown first, and location permissions are
		// requested when it is dismissed if scanning is still not ready. Otherwise admin mode is
		// set again.
		if ( !SupremaAc.getInstance().isBleScanActive() ) {
			DialogHelper.getInstance().showImageDialog( this, Integer.valueOf( 0 ), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if ( SupremaAc.getInstance().isReadyToScan() == false ) {
						PermissionHelper.getInstance( context ).requestLocationPermissions();
					}
				}
			});
		} else {
			SupremaAc.getInstance().setBleMode( SupremaAc.MODE_ADMIN );
		}

		// Registers this screen so per-device scan results reach onItemResult, filtered by the
		// site access type from the extras. onDestroy undoes this.
		ScanManager keyStore = SupremaAc.getInstance().getKeyStore();
		keyStore.listener = this;
		keyStore.filterMode = siteAccessType;

		// These subscriptions come after every view is bound, because a BehaviorSubject replays
		// its current value at once: the radios clear for -1 and the controls disable for false.
		outputMethodSubject.subscribe( this::selectCardIdMethod, Throwable::getLocalizedMessage );
		batteryWarningSubject.subscribe( this::updateBatteryText, Throwable::getLocalizedMessage );
		controlsEnabledSubject.subscribe( b -> {
			// Disabled controls are shown at half opacity.
			cardIdOutputLayout.setAlpha( b ? 1.0f : 0.5f );
			noOutputRadio.setEnabled( b );
			fixingDeviceRadio.setEnabled( b );
			userCardIdRadio.setEnabled( b );
			customCardIdRadio.setEnabled( b );
			noOutputText.setEnabled( b );
			fixingDeviceText.setEnabled( b );
			userCardIdText.setEnabled( b );
			customCardIdEdit.setEnabled( b );
		}, Throwable::getLocalizedMessage );
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPause disables BLE, so admin mode is set again each time the screen returns.
		SupremaAc.getInstance().setBleMode( SupremaAc.MODE_ADMIN );
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clears scanned and stored devices and turns BLE off while the screen is hidden.
		SupremaAc.getInstance().getScanner().clear();
		SupremaAc.getInstance().getKeyStore().clearDevices();
		SupremaAc.getInstance().setBleDisabled();
	}

	@Override
	public void onDestroy() {
		ScanManager keyStore = SupremaAc.getInstance().getKeyStore();
		// The listener is cleared only if it is still this screen, so a screen that registered
		// later keeps its registration.
		if ( keyStore.listener == this ) {
			keyStore.listener = null;
		}
		super.onDestroy();
	}

	@Override
	public void onResultList(ArrayList arr) {

	}

	/**
	 * A device whose site MAC, read as a decimal, equals the serial feeds the settings adapter.
	 * Otherwise a device with an equal serial becomes selectedDevice, which enables the controls.
	 * Either match stops BLE, and any other device is ignored.
	 */
	public void loadDevice( Device device ) {
		if ( device.site != null && device.site.macAsDecimal.equals( this.deviceSerial ) ) {
			SupremaAc.getInstance().setBleDisabled();
			settingsAdapter.deviceSettings = device.site;
			settingsAdapter.notifyDataSetChanged();
		} else if ( device.serial.equals(this.deviceSerial) ) {
			SupremaAc.getInstance().setBleDisabled();
			selectedDevice = device;
			controlsEnabledSubject.onNext(true);
			batteryWarningSubject.onNext(device.batteryWarning);
			// The stored method is pushed to outputMethodSubject, which sets the radios. A device
			// without a keyStore clears every radio.
			outputMethodSubject.onNext( (device.keyStore != null) ? device.keyStore.sequence : -1 );
		}
	}

	@Override
	public void onItemResult(Object arr, boolean isDone, boolean isDeviceChanged) {
		// The cast expects a Device; isDone and isDeviceChanged are not used.
		Device device = (Device) arr;
		loadDevice(device);
	}

	/**
	 * The static forwarders let callback objects reach the instance methods; showDialogOn is used
	 * from the REST listener below.
	 */
	public static void applyDeviceNameOn( DeviceSettings settings ) {
		settings.applyDeviceName();
	}

	public static void showDialogOn( DeviceSettings settings, String message, DialogInterface.OnClickListener listener ) {
		settings.showDialog( message, listener );
	}

	public static void hideCardIdLoaderOn( DeviceSettings settings ) {
		settings.hideCardIdLoader();
	}

	public final void applyDeviceName() {
		// Only a network type of 1 counts as online; any other value shows the offline dialog and
		// stops.
		boolean networkAvailable = AcNetworkManager.getInstance().getNetworkType() == 1;

		if ( !networkAvailable ) {
			showDialog( getResources().getString( R.string.signin_offline ), null );
			return;
		}

		if ( deviceNameEdit != null ) {
			final String deviceName = deviceNameEdit.getText().toString();
			// An empty name, or one that fails the pattern, returns with no dialog and no request.
			if ( !deviceName.isEmpty() ) {
				// Accepts 1 to 64 Unicode letters, digits, whitespace or underscores: "Front
				// Door_2" passes and "Door-1" fails because of the hyphen.
				if ( deviceName.matches("^([\\p{L}\\p{N}\\s_]){1,64}$") ) {
					if ( nameApplyLoader != null && nameApplyLoaderImage != null  ) {
						runOnUiThread( new DeviceSettingsSpinStart( this ) );
					}
					HashMap params = new HashMap<>();
					params.put("name", deviceName);
					final String siteId = SupremaAc.getInstance().getAuthWorker().siteId;

					// Call rest api
					SupremaAc.getInstance().getRestApi().updateDeviceInfo(siteId, deviceId, params, new RestApiRequest.RestApiStatusListener() {
						@Override
						public void onProcess(int i, String message) {
							// A status of 0 shows the success text; any other status shows the
							// server's message.
							if (i == 0) {
								String success = getResources().getString(R.string.popup_success_update_name);
								showDialogOn(DeviceSettings.this, success, null);
							} else {
								showDialogOn(DeviceSettings.this, message, null);
							}
							// The spinner stops whatever the result, which puts the apply button
							// back in use.
							if ( nameApplyLoader != null && nameApplyLoaderImage != null  ) {
								runOnUiThread( new DeviceSettingsSpinStop( DeviceSettings.this ) );
							}
						}
					});
				}
			}
		}
	}

	public final void showDialog(final String message, DialogInterface.OnClickListener listener) {
		// Posting to the UI thread lets REST and scan callbacks call this from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogHelper.getInstance().showMessage(context, message, listener);
			}
		});
	}

	public final void updateBatteryText( Boolean status ) {
		// A null status throws when unboxed; the catch leaves the text as it was.
		try {
			if (status) {
				this.batteryText.setText( context.getResources().getString(R.string.device_battery_warning_title) );
				this.batteryText.setTextColor( Color.parseColor("#e52c4d") );
			} else {
				this.batteryText.setText( context.getResources().getString(R.string.device_battery_normal_title) );
				this.batteryText.setTextColor( Color.parseColor("#00A195") );
			}
		} catch ( Exception e ) {
			new StringBuilder( "failed update batt, " ).append( e.getLocalizedMessage() ).toString();
		}
	}

	/**
	 * Exactly one radio is checked for 0, 1, 2 or 4; -1, or any other value, unchecks all four.
	 */
	public final void selectCardIdMethod( int method ) {
		try {
			noOutputRadio.setChecked( method == 1 );
			fixingDeviceRadio.setChecked( method == 2 );
			userCardIdRadio.setChecked( method == 0 );
			customCardIdRadio.setChecked( method == 4 );
			// Dropping focus means a later tap in the field gains focus again and selects 4 once
			// more.
			if ( method != 4 ) {
				customCardIdEdit.clearFocus();
			}
		} catch ( Exception e ) {
			e.getLocalizedMessage();
		}
	}

	/**
	 * Puts the apply button back after a card ID write: it stops the spinner, hides it, resets its
	 * rotation and re-enables the button at full opacity.
	 */
	public final void hideCardIdLoader() {
		if ( cardIdApplyLoader != null && cardIdApplyLoaderImage != null  ) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					cardIdApplyAnimator.cancel();
					cardIdApplyLoader.setVisibility( View.INVISIBLE );
					cardIdApplyLoaderImage.setRotation( 0 );
					cardIdApplyButton.setEnabled( true );
					cardIdApplyButton.setAlpha( 1.0f );
				}
			});
		}
	}

	/**
	 * Example: "0x1A2B" is hex and at most 10 characters, so "1A2B" is parsed in base 16 to 6699;
	 * "12345" parses as decimal 12345. "0x1FFFFFFFF" is 11 characters and falls to the decimal
	 * parse, which throws, so the result is 0.
	 */
	public final long parseCardId( String data ) {
		try {
			if ( !data.isEmpty() ) {
				long cardId;
				// Try parse hex
				if ( isHex( data ) && data.length() <= 10 ) {
					cardId = Long.parseLong( data.substring( 2 ), 16 );
				}
				// Try parse Decimal
				else {
					cardId = Long.parseLong( data );
				}
				return cardId;
			}
		} catch ( Exception e ) {
			new StringBuilder("failed convert value, ").append(e.getLocalizedMessage()).toString();
		}
		// 0 stands for empty or unparseable input as well as a literal zero, and
		// applyCardIdOutputMethod rejects it for the custom method.
		return 0;
	}

	public void applyCardIdOutputMethod( SingleEmitter<ResultStatus> callback ) throws Exception {
		ResultStatus result = ResultStatus.FAILURE;
		try {
			Integer method = null;
			// The method is the value last pushed by loadDevice or the radio, label or edit
			// handlers. Anything other than a plain stored value leaves method null
			// and reports FAILURE.
			Object r = this.outputMethodSubject.getValue();
			if ( r != null ) {
				method = (Integer)r;
			}

			if ( method != null ) {
				// The edit is parsed for every method, so methods other than 4 store whatever it
				// holds, or 0, as the counter.
				long cardId = parseCardId( customCardIdEdit.getText().toString() );
				// Example: method 4 with "0x0" parses to 0 and gives INVALID_INPUT; method 1 with
				// an empty edit goes on to the write.
				if ( method != 4 || (cardId > 0 && cardId <= 0xFFFFFFFFL) ) {
					// If no matching device has been loaded, selectedDevice is null, and the
					// resulting exception reaches callback.onError through the catch below.
					selectedDevice.setEncodedKey( devicePublicKey );
					if ( selectedDevice.keyStore != null ) {
						selectedDevice.keyStore.sequence = method;
						selectedDevice.keyStore.counter = cardId;
					}
					// The scan listener reports the final result later, as SUCCESS or FAILURE from
					// its boolean.
					SupremaAc.getInstance().startScanWithListener( selectedDevice, b -> {
						callback.onSuccess( b ? ResultStatus.SUCCESS : ResultStatus.FAILURE );
					} );
				} else {
					result = ResultStatus.INVALID_INPUT;
					callback.onSuccess( result );
				}
			} else {
				callback.onSuccess( result );
			}
		} catch ( Exception e ) {
			new StringBuilder( "failed update card id, " ).append( e.getLocalizedMessage() ).toString();
			// Exceptions go to the emitter's error path instead of to a result value.
			callback.onError( e );
		}
	}

	public boolean isHex( String input ) {
		try {
			return HEX_PATTERN.matcher( input ).find();
		} catch ( Exception e ) {
			new StringBuilder("failed to is valid ").append(e.getLocalizedMessage()).toString();
		}
		return false;
	}

	public void onCardIdUpdateError(Throwable e) throws Exception {
		// Any throwable gets the same generic failure message once the loader is hidden.
		runOnUiThread( () -> {
			hideCardIdLoader();
			String errString = getResources().getString( R.string.popup_apb_set_card_id_failure );
			showDialog( errString, null );
		});
	}

	public void showCardIdResult(ResultStatus result) throws Exception {
		// INVALID_INPUT and SUCCESS get their own messages; FAILURE, or any other result, shows
		// the failure text.
		runOnUiThread( () -> {
			hideCardIdLoader();
			String err = getResources().getString( R.string.popup_apb_set_card_id_failure );
			if ( result == ResultStatus.INVALID_INPUT ) {
				err = getResources().getString( R.string.popup_apb_set_card_id_invalid_value );
			} else if ( result == ResultStatus.SUCCESS ) {
				err = getResources().getString( R.string.popup_apb_set_card_id_success );
			}
			showDialog( err, null );
		});
	}

}
