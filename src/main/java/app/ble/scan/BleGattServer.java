/*
 * Acts as the phone-side GATT server for nearby devices: it builds several fixed services once,
 * then reopens the server with one chosen service per connection and answers reads and pushes
 * notifications that carry encrypted credential data. Encrypted replies share one path. A fresh
 * ECC key pair is made against the peer's advertised public key, the first 16 bytes of the shared
 * secret key AES, and an OTP from the advertised UTC time plus an offset is bound into the
 * payload. Registration data is split into MTU-sized chunks in pendingPackets and sent one per
 * notifyRegisterData call, and peer replies are decrypted with the sharedKey saved by
 * prepareRegisterPackets. Scan results and parsed advertisements are also turned into Device
 * records. initGattServer must run first, since it sets the context, manager, callback and
 * characteristics that the other methods use.
 */
package app.ble.scan;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import app.util.ByteUtil;
import app.util.LogUtil;
import app.card.ApiConstants;
import app.card.CardRepository;
import app.card.CardStore;
import app.card.DeviceModel;
import app.card.EnvConfig;
import ble.model.AdvertisementData;
import ble.model.DeviceCharacteristic;
import app.card.packet2.CardPacket;
import app.card.packet2.Device;
import app.card.packet.CardPacketBuilder;
import app.card.packet.CryptoHelper;
import app.card.packet.FileLogger;
import app.card.packet.OtpDataProvider;
import app.card.packet.StringUtils;
import packet.Packet;
import com.belrevo.android.libsupremaac.SupremaAc;
import com.brimerix.sybeTia.scene.DeviceListScanning;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

/**
 * Holds one GATT server plus the registration state. Callers reach it through getInstance, and
 * several characteristic fields are static, so every instance shares them.
 */
public class BleGattServer {
	/**
	 * Created lazily by getInstance, without any locking.
	 */
	public static BleGattServer instance;

	public Context context;
	public BluetoothManager bluetoothManager;


	/**
	 * The add methods other than addRegisteredService close this server and open a new one, so
	 * services published before a reopen are dropped.
	 */
	public BluetoothGattServer gattServer;
	public BluetoothGattService primaryService;
	/**
	 * notifyRegisterData pushes pendingPackets through this characteristic. queuePackets sets it
	 * to the characteristic it is given, and prepareRegisterPackets sets it to
	 * notifyCharacteristic, so it must be set before the first notify.
	 */
	public BluetoothGattCharacteristic registerCharacteristic;
	/**
	 * Client-side connection recorded by setGattDevice. disconnectDevice closes it only when its
	 * device address matches.
	 */
	public static BluetoothGatt gattDevice;


	/**
	 * Static and rebuilt by every initGattServer call. sendNotification and prepareRegisterPackets
	 * both use it.
	 */
	public static BluetoothGattCharacteristic notifyCharacteristic;

	// Descriptor
	public static BluetoothGattDescriptor readDescriptor;
	public static BluetoothGattDescriptor notifyDescriptor;

	public UUID primaryServiceUuid = UUID.fromString("0000180D-0000-1000-8000-00805F9B34FB");
	public UUID readCharacteristicUuid = UUID.fromString("00002AAA-0000-1000-8000-00805F9B34FB");
	public UUID descriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
	public UUID notifyCharacteristicUuid = UUID.fromString("00002aab-0000-1000-8000-00805f9b34fb");
	public UUID notifyDescriptorUuid = UUID.fromString("00002904-0000-1000-8000-00805F9B34FB");

	public BluetoothGattService registeredService;

	/**
	 * Static; sendRegisteringData and sendRegisterPacket queue their chunks for this
	 * characteristic.
	 */
	public static BluetoothGattCharacteristic readCharacteristic;
	public UUID secondaryServiceUuid = UUID.fromString("0000af00-0000-1000-8000-00805f9b34fb");
	public UUID adminCharacteristicUuid = UUID.fromString("0000afaa-0000-1000-8000-00805f9b34fb");
	public UUID adminDescriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
	public UUID adminServiceUuid = UUID.fromString("0000ae00-0000-1000-8000-00805f9b34fb");
	public UUID adminNotifyCharacteristicUuid = UUID.fromString("0000ae1b-0000-1000-8000-00805f9b34fb");
	public UUID adminNotifyDescriptorUuid = UUID.fromString("00002903-0000-1000-8000-00805F9B34FB");

	public BluetoothGattService secondaryService;
	public BluetoothGattService adminService;

	/**
	 * Value the second byte of a non-auxiliary registration reply must equal for
	 * handleRegisterReturn to treat it as success.
	 */
	public long bleReqNo = 1L;
	/**
	 * Maps a device address to a service UUID string. getPermissionLevel, isRestrictedDevice and
	 * sendAuthResponse read it, and an address that is missing counts as level 0, unrestricted and
	 * non-admin.
	 */
	public HashMap<String, String> permissionMap = new HashMap<>();
	public BluetoothGattServerCallback serverCallback;
	/**
	 * Full shared secret saved by prepareRegisterPackets. verifyResponse needs it and decrypts
	 * with its first 16 bytes.
	 */
	public byte[] sharedKey;
	/**
	 * Outgoing chunks in send order. queuePackets and prepareRegisterPackets fill it, and
	 * notifyRegisterData drains it from the head.
	 */
	public ArrayList<byte[]> pendingPackets = new ArrayList<>();
	/**
	 * Packet list of the current registration, replaced by prepareRegisterPackets. verifyResponse
	 * goes ahead only while this and sharedKey are non-null.
	 */
	public ArrayList<Packet> pendingDevices = new ArrayList<>();

	public static BleGattServer getInstance() {
		if (instance == null) {
			instance = new BleGattServer();
		}

		return instance;
	}

	public BleGattServer() {
	}

	// Short tag of this server implementation
	public static String getTag() {
		// Returns a fixed tag. The getTag() calls inside the send threads discard the result.
		return "b";
	}


	// 장치 타입 조회
	public final String getDeviceType(byte[] deviceTypeBytes) {
		// Reads only the first byte, so a one-byte array works here. An empty array throws,
		// because the index is not checked. Null gives "".
		String devType = "";
		if (deviceTypeBytes != null) {
			String typeHigh = ByteUtil.byteToHex(deviceTypeBytes[0]);
			DeviceModel info = new DeviceModel(typeHigh);
			devType = info.shortName;
		}

		return devType;
	}

	public final String convertToModel(byte[] deviceTypeBytes) {
		// Needs at least two bytes. Shorter input, or any exception from DeviceModel, leaves "",
		// which callers can treat as unknown.
		String model = "";
		if (deviceTypeBytes != null) {
			try {
				if (deviceTypeBytes.length > 1) {
					DeviceModel info;
					String typeHigh = ByteUtil.byteToHex(deviceTypeBytes[0]);
					String typeLow = ByteUtil.byteToHex(deviceTypeBytes[1]);
					info = new DeviceModel(typeHigh, typeLow);
					model = info.modelKey;
				}
			} catch (Exception e) {
				LogUtil.logError(e, LogUtil.builder("convertToModel: "), "c.h.a.a.s.b");
			}
		}

		return model;
	}

	public final String convertToName(byte[] deviceTypeBytes) {
		// Has no length check, unlike convertToModel. A one-byte array throws inside the try, is
		// logged and leaves "", and the two scan factories drop devices on that empty name.
		String name = "";
		if (deviceTypeBytes != null) {
			try {
				DeviceModel info;
				String typeHigh = ByteUtil.byteToHex(deviceTypeBytes[0]);
				String typeLow = ByteUtil.byteToHex(deviceTypeBytes[1]);
				info = new DeviceModel(typeHigh, typeLow);
				name = info.productName;
			} catch (Exception e) {
				LogUtil.logError(e, LogUtil.builder("convertToName: "), "c.h.a.a.s.b");
			}
		}

		return name;
	}

	// 장치 코드 조회
	public final int parseDeviceCode(byte[] deviceTypeBytes) {
		// Needs two bytes when the array is non-null. The index error from a one-byte array is not
		// caught here and reaches the caller. Null gives 0.
		int code = 0;
		if (deviceTypeBytes != null) {
			String typeHigh = ByteUtil.byteToHex(deviceTypeBytes[0]);
			String typeLow = ByteUtil.byteToHex(deviceTypeBytes[1]);
			DeviceModel info = new DeviceModel(typeHigh, typeLow);
			code = info.code;
		}

		return code;
	}

	// 0 = normal, 1 = admin service, 2 = restore/secondary service
	public final int getPermissionLevel(String address) {
		// An address not in permissionMap, a blank value or an unmatched UUID all give 0.
		// Exceptions also fall back to 0.
		try {
			int level = 0;
			String permission = permissionMap.get(address);
			if ((permission != null) && !permission.isEmpty()) {
				if (permission.equals("0000fffe-0000-1000-8000-00805f9b34fb") || permission.equals("0000ae1a-0000-1000-8000-00805f9b34fb")) {
					level = 1;
				} else if (permission.equals("0000a004-0000-1000-8000-00805f9b34fb") || permission.equals("0000af0b-0000-1000-8000-00805f9b34fb")) {
					level = 2;
				}
			}
			return level;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public final HashMap createEncryptionKeys(byte[] firmwareKey) {
		// Makes a new key pair on every call, so each reply built from it carries a new public key
		// (which callers send as the "bleNonce") and a new shared secret. The map holds
		// "publicKey", "privateKey" and "sharedKey". A null firmware key returns null.
		HashMap keys = null;
		if (firmwareKey != null) {
			keys = CryptoHelper.generateEccKeyPair();
			byte[] publicKey = (byte[]) keys.get("publicKey");
			byte[] privateKey = (byte[]) keys.get("privateKey");
			byte[] sharedKey = CryptoHelper.deriveSharedKey(firmwareKey, privateKey);
			keys.put("sharedKey", sharedKey);
			String keyLog = "getEncryptKey : firmwareKey: " + ByteUtil.bytesToHex(firmwareKey);
			boolean debug = EnvConfig.isDev;
		}

		return keys;
	}

	public final Boolean isRegistered(String serviceUuid, HashMap advDataMap) {
		// Starts as true. If the "registered" key is present, [0x01] gives true, any other first
		// byte gives false, and an empty value keeps true even for the two listed services,
		// because the UUID branch runs only when the key is absent. With no key, a 0000ffff or
		// 0000fffe service gives false.
		Boolean isRegister = true;
		if (advDataMap.containsKey("registered")) {
			byte[] registeredBytes = (byte[]) advDataMap.get("registered");
			if ((registeredBytes != null) && (registeredBytes.length > 0)) {
				if (registeredBytes[0] == 1) {
					isRegister = true;
				} else {
					isRegister = false;
				}
			}
		} else if (serviceUuid.equals("0000ffff-0000-1000-8000-00805f9b34fb") || serviceUuid.equals("0000fffe-0000-1000-8000-00805f9b34fb")) {
			isRegister = false;
		}

		return isRegister;
	}

	public void initGattServer(Context context, BluetoothGattServerCallback callback) {
		// Builds every service object but publishes none. One of the add methods must follow to
		// expose a service.
		try {
			this.context = context;
			bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);

			readDescriptor = new BluetoothGattDescriptor(descriptorUuid, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
			readCharacteristic = new BluetoothGattCharacteristic(readCharacteristicUuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
					BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
			readCharacteristic.addDescriptor(readDescriptor);

			notifyDescriptor = new BluetoothGattDescriptor(notifyDescriptorUuid, BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
			notifyCharacteristic = new BluetoothGattCharacteristic(notifyCharacteristicUuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
					BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
			notifyCharacteristic.addDescriptor(notifyDescriptor);

			primaryService = new BluetoothGattService(primaryServiceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
			primaryService.addCharacteristic(notifyCharacteristic);
			primaryService.addCharacteristic(readCharacteristic);

			// Separate objects with the same UUIDs as readCharacteristic and readDescriptor, so
			// registeredService does not share them with primaryService.
			BluetoothGattDescriptor restoreDescriptor = new BluetoothGattDescriptor(descriptorUuid, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
			BluetoothGattCharacteristic restoreCharacteristic = new BluetoothGattCharacteristic(readCharacteristicUuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
					BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
			restoreCharacteristic.addDescriptor(restoreDescriptor);

			// BLE Service creation and settings
			UUID uuid = UUID.fromString("00000000-0000-1000-8000-00805F9B34FB");
			registeredService = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
			// Add characteristic to service
			registeredService.addCharacteristic(restoreCharacteristic);

			BluetoothGattDescriptor adminDescriptor = new BluetoothGattDescriptor(adminDescriptorUuid, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
			BluetoothGattCharacteristic adminCharacteristic = new BluetoothGattCharacteristic(adminCharacteristicUuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
					BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
			adminCharacteristic.addDescriptor(adminDescriptor);

			// BLE Service creation and settings
			secondaryService = new BluetoothGattService(secondaryServiceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
			// Add characteristic to service
			secondaryService.addCharacteristic(adminCharacteristic);

			BluetoothGattDescriptor adminNotifyDescriptor = new BluetoothGattDescriptor(adminNotifyDescriptorUuid, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
			BluetoothGattCharacteristic adminNotifyCharacteristic = new BluetoothGattCharacteristic(adminNotifyCharacteristicUuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
					BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
			adminNotifyCharacteristic.addDescriptor(adminNotifyDescriptor);

			adminService = new BluetoothGattService(adminServiceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
			// Add characteristic to service
			adminService.addCharacteristic(adminNotifyCharacteristic);

			serverCallback = callback;
			// Closing any earlier server first leaves a single open server. The callback is kept
			// in serverCallback so the add methods can reopen with it.
			if (gattServer != null) {
				gattServer.close();
				gattServer = null;
			}
			// GATT server open
			gattServer = bluetoothManager.openGattServer(this.context, callback);
		} catch (Exception e) {
			LogUtil.logError(e, LogUtil.builder("gattServerInit: "), "c.h.a.a.s.b");
		}
	}

	public void addDeviceService(AdvertisementData advData) {
		try {
			// On Android 12 and later, a missing BLUETOOTH_SCAN permission returns quietly and
			// leaves the current server as it is.
			if (context != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
						return;
					}
				}
				// Closing drops every published service, so the server opened next carries only
				// the service chosen below.
				if (gattServer != null) {
					gattServer.close();
				}
			}

			// If initGattServer never ran, bluetoothManager is null and the exception is logged.
			gattServer = bluetoothManager.openGattServer(context, serverCallback);
			String serviceUuid = advData.label;
			boolean isAdmin = false;
			if (serviceUuid != null) {
				// The two admin labels publish adminService. Otherwise a new-version advertisement
				// gets a service built from its raw code, and an older one gets secondaryService.
				// If createGattService returns null, the reopened server has no service.
				if (serviceUuid.equals("0000ae1a-0000-1000-8000-00805f9b34fb") || serviceUuid.equals("0000ae1b-0000-1000-8000-00805f9b34fb")) {
					isAdmin = true;
				}
			}
			if (isAdmin) {
				gattServer.addService(adminService);
			} else {
				if (advData.isNewVersion) {
					BluetoothGattService deviceService = createGattService(advData.rawCode);
					if (deviceService != null) {
						gattServer.addService(deviceService);
					}
				} else {
					gattServer.addService(secondaryService);
				}
			}

		} catch (Exception e) {
			LogUtil.logError(e, LogUtil.builder("addRegisteredApbDeviceService: "), "c.h.a.a.s.b");
		}
	}

	public void addRegisteredService() {
		try {
			if (context != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
						return;
					}
				}
			}
			// Neither reopens nor closes, unlike the other add methods, so registeredService is
			// added beside whatever the current server already publishes. With no server, nothing
			// happens.
			if (gattServer != null) {
				gattServer.addService(registeredService);
			}

		} catch (Exception e) {
			LogUtil.logError(e, LogUtil.builder("addRegisteredApbDeviceService: "), "c.h.a.a.s.b");
		}
	}

	public void addPrimaryService() {
		try {
			if (context != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
						return;
					}
				}
				if (gattServer != null) {
					gattServer.close();
				}
			}

			// Same reopen sequence as addDeviceService, publishing primaryService alone.
			gattServer = bluetoothManager.openGattServer(context, serverCallback);
			if (primaryService != null) {
				gattServer.addService(primaryService);
			}

		} catch (Exception e) {
			LogUtil.logError(e, LogUtil.builder("addRegisteredApbDeviceService: "), "c.h.a.a.s.b");
		}
	}

	public void addSecondaryService() {
		try {
			if (context != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
						return;
					}
				}
				if (gattServer != null) {
					gattServer.close();
				}
			}

			// Same reopen sequence, publishing secondaryService alone.
			gattServer = bluetoothManager.openGattServer(context, serverCallback);
			if (secondaryService != null) {
				gattServer.addService(secondaryService);
			}

		} catch (Exception e) {
			LogUtil.logError(e, LogUtil.builder("addRegisteredApbDeviceService: "), "c.h.a.a.s.b");
		}
	}

	// Builds a service whose 16-bit UUID is derived from the device code
	public final BluetoothGattService createGattService(int deviceCode) {
		try {
			// The code is turned into hex and fixed to four characters, which fill the 16-bit slot
			// of the base UUID. The same UUID is then used for the service, its characteristic and
			// its descriptor. A result of "" or "0000" builds nothing, and the method returns
			// null, as it does after any exception.
			String deviceCodeStr = StringUtils.fixLength(StringUtils.toHexString(StringUtils.intToBytes(deviceCode)), 4);
			if (!deviceCodeStr.isEmpty() && !deviceCodeStr.equals("0000")) {
				String serviceName = String.format("0000%s-0000-1000-8000-00805F9B34FB", deviceCodeStr);
				BluetoothGattService gattService = new BluetoothGattService(UUID.fromString(serviceName), BluetoothGattService.SERVICE_TYPE_PRIMARY);

				BluetoothGattCharacteristic serviceCharacteristic = new BluetoothGattCharacteristic(UUID.fromString(serviceName), BluetoothGattCharacteristic.PROPERTY_NOTIFY,
						BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);

				serviceCharacteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(serviceName), BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
				gattService.addCharacteristic(serviceCharacteristic);
				return gattService;
			}
		} catch (Exception e) {
			FileLogger.logInfo("c.h.a.a.s.b", LogUtil.builder("Failed to get gatt service ").append(e.getLocalizedMessage()).toString());
		}

		return null;
	}

	public BluetoothGatt getGatt() {
		return gattDevice;
	}

	public void sendSerialNumberResponse(BluetoothDevice device, HashMap advDataMap, int requestId, int offset, BluetoothGattCharacteristic valueCharacteristic) {
		// The serial is read as an int and passed on as a decimal string, together with the last
		// used card id.
		String serialNumberStr = Integer.valueOf(ByteUtil.readInt((byte[]) advDataMap.get("serialNum"))).toString();
		String modelId = CardRepository.getInstance().lastUsedCard;

		byte[] valueByte = SupremaAc.getInstance().getAccessLevelBytes(serialNumberStr, modelId);

		valueCharacteristic.setValue(valueByte); // 먼저 input buffer 에 data delivery

		// The response goes out on a new thread with status 0 (GATT_SUCCESS) and echoes the
		// request id and offset.
		new Thread() {
			@Override
			public void run() {
				gattServer.sendResponse(device, requestId, 0, offset, valueByte);
			}
		}.start();
	}

	public void setGattDevice(BluetoothGatt gatt) {
		// Stored in a static field, so every instance shares the connection; getGatt and
		// disconnectDevice read it back.
		gattDevice = gatt;
		String gattLog = "set Gatt device: " + gatt;
	}

	public boolean hasRegisteredCard() {
		boolean hasCard = false;
		try {
			// Checks only the first card record. A null or empty record array throws and leaves
			// false.
			HashMap<String, Object> cardDataMap[] = SupremaAc.getInstance().getCardRecords();

			CardPacket cardPacket = new CardPacket(cardDataMap[0]);

			if (cardPacket.tomInfo != null) {
				hasCard = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return hasCard;
	}

	public void sendReadResponse(AdvertisementData advData, byte[] value) {
		// The target carries the peer device, the request id (instanceId) and the offset (flags)
		// that this reply echoes. Without a server or a target, nothing is sent.
		DeviceCharacteristic deviceCharacteristic = advData.target;
		if (gattServer != null) {
			if ((deviceCharacteristic != null)) {
				new Thread() {
					@Override
					public void run() {
						try {
							deviceCharacteristic.characteristic.setValue(value);
							gattServer.sendResponse(deviceCharacteristic.device, deviceCharacteristic.instanceId, BluetoothGatt.GATT_SUCCESS, deviceCharacteristic.flags, value);

							if (advData != null) {
								getTag();
								String sendLog = "doReadResponse Send Data: " + advData.device.getAddress();
								// The advertisement is marked secure only after sendResponse
								// returns without an exception.
								advData.setSecure(true);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		}
	}

	public void disconnectDevice(String advAddress) {
		try {
			if (gattDevice != null) {
				// Closes the stored client connection only when it belongs to the given address.
				// Any other address is ignored.
				String connDevAddress = gattDevice.getDevice().getAddress();
				if (advAddress.equals(connDevAddress)) {
					gattDevice.close();
				}
			}
		} catch (Exception e) {
			LogUtil.logError(e, LogUtil.builder("read response: "), "c.h.a.a.s.b");
		}
	}

	public Boolean isRestrictedDevice(String address) {
		try {
			// True only for the two listed service UUIDs. Unknown addresses and exceptions give
			// false.
			if (permissionMap.containsKey(address)) {
				String permission = permissionMap.get(address);
				if (permission.equals("0000ffff-0000-1000-8000-00805f9b34fb") || permission.equals("0000fffe-0000-1000-8000-00805f9b34fb")) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public Device toDeviceInfo(AdvertisementData info) {
		// name is never filled in, so the Device gets "" as both its name and its display name.
		String name = "";
		String type = "";
		String model = "";
		int code = 0;
		int permission = -1;
		boolean isOperated = info.valid;
		String address = info.address;

		String serviceUuid = info.label;
		String serialNumberStr = info.cardIdText;

		Device device = null;
		// Returns null when the advertisement has no card id text.
		if ((serialNumberStr != null) && !serialNumberStr.isEmpty()) {
			byte[] deviceType = info.header;
			model = convertToModel(deviceType);
			type = getDeviceType(deviceType);
			code = parseDeviceCode(deviceType);

			// "a0a3" devices support both operation modes
			String mode = StringUtils.toHexString(deviceType);
			if (mode.equals("a0a3")) {
				permission = Device.OperationMode.BOTH.ordinal();
			} else {
				permission = getPermissionLevel(address);
			}

			// intValue truncates toward zero, so a distance of -67.8 becomes -67.
			Double rssi = info.distance;
			byte[] credential = info.timeBytes;
			int rollingTime = info.flagA;
			boolean isRollingUse = false;
			// Rolling use is on only for 1 to 30 inclusive. flagA 15 turns it on, 0 or 31 do not,
			// and the raw value is passed on either way.
			if ((rollingTime > 0) && (rollingTime <= 30)) {
				isRollingUse = true;
			}

			device = new Device(
					isOperated, Integer.valueOf(rssi.intValue()), name, name, type, model, serialNumberStr, address, isOperated ? 1 : 0, serviceUuid, code, permission, credential, rollingTime, isRollingUse);
		}

		return device;
	}

	// Looks up a known device by serial number
	public Device findTargetDevice(String sn) {
		Device device;
		try {
			// Returns the first device, in the map's iteration order, whose serial equals sn. No
			// match, a null map or any exception gives null.
			HashMap<String, Device> deviceList = SupremaAc.getInstance().getKeyStore().getDevices();
			if (deviceList != null) {
				for (Device dev : deviceList.values()) {
					if (dev.serial.equals(sn)) {
						device = dev;
						return device;
					}
				}
			}
		} catch (Exception e) {
			LogUtil.logError(e, LogUtil.builder("getTargetDevice: "), "c.h.a.a.s.b");
		}

		return null;
	}

	public void sendRegisteringData(BluetoothGatt gatt, HashMap advDataMap, Device device, int mtuSize) {
		try {
			// A missing "publicKey" entry makes createEncryptionKeys return null, and then nothing
			// is queued or sent.
			HashMap encryptKeys = createEncryptionKeys((byte[]) advDataMap.get("publicKey"));
			if ((gatt != null) && (device != null)) {
				if (encryptKeys != null) {
					byte[] sharedKey = (byte[]) encryptKeys.get("sharedKey");
					byte[] bleNonce = (byte[]) encryptKeys.get("publicKey");
					// Only the first 16 bytes of the shared secret are used, and they are passed
					// in both key arguments of aesEncrypt.
					byte[] sharedEncryptKey = Arrays.copyOfRange(sharedKey, 0, 16);
					byte[] timestamp = (byte[]) advDataMap.get("utc");

					// The advertised UTC bytes are read as one hex number. Bytes 65 00 00 00 give
					// 0x65000000 = 1694498816, before the offset is added.
					long formatRequestTime = Long.parseLong(ByteUtil.bytesToHex(timestamp), 16);
					long adjustRequestTime = formatRequestTime + AdvDataParser.getTimeOffset(advDataMap);

					long otp = OtpDataProvider.getInstance().getOtpData(sharedEncryptKey, adjustRequestTime);
					// The OTP is narrowed to an int, and its four bytes are reversed before they
					// are sent.
					byte[] otpBytes = ByteUtil.intToBytes((int) otp);
					ByteUtil.reverse(otpBytes);

					boolean isAdmin = false;
					// Any operation mode other than NORMAL takes the admin packet layout.
					if (device.retryCount.intValue() != Device.OperationMode.NORMAL.ordinal()) {
						isAdmin = true;
					}
					byte[] deviceName = device.serialize(isAdmin);

					// Clearing first keeps chunks left over from an earlier registration out of
					// this one.
					pendingPackets.clear();
					if (isAdmin) {
						sendRegisterPacket(bleNonce, sharedEncryptKey, otpBytes, deviceName, mtuSize);
					} else {
						byte[] encryptData = CryptoHelper.aesEncrypt(ByteUtil.concat(new byte[][]{deviceName, otpBytes}), sharedEncryptKey, sharedEncryptKey);
						// Non-admin layout: our fresh public key, then the name length, then the
						// encrypted name followed by the OTP.
						byte[] sendData = ByteUtil.concat(bleNonce, ByteUtil.lengthToBytes(deviceName.length), encryptData);
						queuePackets(readCharacteristic, sendData, mtuSize);
					}
					// Sends only the first chunk. The rest go out on later notifyRegisterData
					// calls.
					notifyRegisterData(gatt.getDevice());
				}
			}
		} catch (Exception e) {
			LogUtil.logError(e, LogUtil.builder("Failed to send registering data : "), "c.h.a.a.s.b");
		}
	}

	public final void sendRegisterPacket(byte[] bleNonce, byte[] sharedEncryptKey, byte[] otpBytes, byte[] deviceName, int mtuSize) {
		byte[] messageCounter = new byte[1];
		messageCounter[0] = 0x01;
		byte[] otpLength = ByteUtil.lengthToBytes(otpBytes.length);

		// The plaintext is counter 0x01, the OTP length, the OTP, then the serialized device.
		byte[] encryptData = CryptoHelper.aesEncrypt(ByteUtil.concat(messageCounter, otpLength, otpBytes, deviceName), sharedEncryptKey, sharedEncryptKey);
		byte[] encryptResult = bleNonce;
		int dataLength = encryptResult.length + encryptData.length;
		// Two-byte big-endian length of the public key plus the ciphertext. A total of 300 bytes
		// gives {0x01, 0x2C}.
		byte[] sendLength = new byte[2];
		sendLength[1] = (byte) (dataLength & 0xff);
		sendLength[0] = (byte) ((dataLength >> 8) & 0xff);

		byte[] sendData = ByteUtil.concat(sendLength, encryptResult, encryptData);
		queuePackets(readCharacteristic, sendData, mtuSize);
	}

	public void handleRegisterReturn(Device registeredDevice, byte[] message, boolean isAux) {
		LogUtil.builder("doRegisterReturn value: ").append(message.toString()).toString();

		boolean isSuccess;
		// Auxiliary replies succeed when they are at least 40 bytes long; the others succeed when
		// their second byte equals bleReqNo. The byte is signed, so 0x80 and above compare as
		// negative, and a non-auxiliary message shorter than two bytes throws.
		if (isAux) {
			isSuccess = (message.length >= 40);
		} else {
			isSuccess = (message[1] == bleReqNo);
		}

		if (isSuccess) {
			SupremaAc.getInstance().getEventListener().onDataReceived(message, registeredDevice);
		} else {
			SupremaAc.getInstance().getEventListener().finishRegistration(registeredDevice);
		}
	}

	public void updateDeviceRegistration(Device registeredDevice, boolean updateSharedPreferences) {
		// true reports a removal through the callback, and false reports an addition.
		if (updateSharedPreferences) {
			SupremaAc.getInstance().getCallback().onDeviceRemoved(registeredDevice);
		} else {
			SupremaAc.getInstance().getCallback().onDeviceAdded(registeredDevice);
		}
	}

	public Device createDeviceFromScan(ScanResult result, HashMap advDataMap) {
		Integer rssi = 0;
		// On releases before KITKAT the RSSI stays 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			rssi = result.getRssi();
		}
		String name = "";
		String type = "";
		String model = "";
		int code = 0;
		int permission = -1;
		String address = result.getDevice().getAddress();

		// Takes the first advertised service UUID. A scan record without service UUIDs throws out
		// of this method.
		String serviceUuid = result.getScanRecord().getServiceUuids().get(0).toString();
		String serialNumberStr = ByteUtil.formatSerial((byte[]) advDataMap.get("serialNum"));

		Device device = null;
		if ((serialNumberStr != null) && !serialNumberStr.isEmpty()) {
			boolean isRegistered = isRegistered(serviceUuid, advDataMap);
			byte[] deviceType = (byte[]) advDataMap.get("deviceType");
			byte[] serialBytes = (byte[]) advDataMap.get("serialNum");
			// Serial bytes are read as hex and kept as a decimal string. Bytes 00 01 E2 40 give
			// 0x0001E240, stored as "123456".
			long serialNumber = Long.parseLong(ByteUtil.bytesToHex(serialBytes), 16);
			model = convertToModel(deviceType);
			address = result.getDevice().getAddress();
			name = convertToName(deviceType);

			String displayName = "";
			// A failed display-name lookup is logged and leaves "".
			try {
				String typeHigh = ByteUtil.byteToHex(deviceType[0]);
				String typeLow = ByteUtil.byteToHex(deviceType[1]);
				String serial = ByteUtil.bytesToHex(serialBytes);
				DeviceModel info = new DeviceModel(typeHigh, typeLow, Long.parseLong(serial, 16) + "");
				displayName = info.getDisplayName();
			} catch (Exception e) {
				LogUtil.logError(e, LogUtil.builder("convertToDisplayName: "), "c.h.a.a.s.b");
			}

			type = getDeviceType(deviceType);
			code = parseDeviceCode(deviceType);
			permission = getPermissionLevel(address);

			device = new Device(
					isRegistered, rssi, name, displayName, type, model, String.valueOf(serialNumber), address, isRegistered ? 1 : 0, serviceUuid, code, permission, (byte[]) advDataMap.get("random"));
		}

		// A device whose product name came out empty is dropped, even when its serial was present.
		if (name.isEmpty()) {
			device = null;
		}

		return device;
	}

	public Device createDeviceFromScanWithInfo(ScanResult result, HashMap advDataMap, AdvertisementData info) {
		Integer rssi = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			rssi = result.getRssi();
		}
		String name = "";
		String type = "";
		String model = "";
		int code = 0;
		int permission = -1;
		String address = result.getDevice().getAddress();

		String serviceUuid = result.getScanRecord().getServiceUuids().get(0).toString();
		// Here the serial comes from info.cardIdText and the type bytes from info.header, while
		// the registered flag still comes from advDataMap.
		String serialNumberStr = info.cardIdText;

		Device device = null;
		if ((serialNumberStr != null) && !serialNumberStr.isEmpty()) {
			boolean isRegistered = isRegistered(serviceUuid, advDataMap);
			byte[] deviceType = info.header;
			model = convertToModel(deviceType);
			address = result.getDevice().getAddress();
			name = convertToName(deviceType);

			String displayName = "";
			try {
				String typeHigh = ByteUtil.byteToHex(deviceType[0]);
				String typeLow = ByteUtil.byteToHex(deviceType[1]);
				DeviceModel deviceModel = new DeviceModel(typeHigh, typeLow, serialNumberStr);
				displayName = deviceModel.displayName;
			} catch (Exception e) {
				LogUtil.logError(e, LogUtil.builder("convertToDisplayName: "), "c.h.a.a.s.b");
			}

			type = getDeviceType(deviceType);
			code = parseDeviceCode(deviceType);

			// "a0a3" devices support both operation modes
			String mode = StringUtils.toHexString(deviceType);
			if (mode.equals("a0a3")) {
				permission = Device.OperationMode.BOTH.ordinal();
			} else {
				permission = getPermissionLevel(address);
			}

			byte[] credential = info.timeBytes;
			int rollingTime = info.flagA;
			boolean isRollingUse = false;
			if ((rollingTime > 0) && (rollingTime <= 30)) {
				isRollingUse = true;
			}

			device = new Device(
					isRegistered, rssi, name, displayName, type, model, serialNumberStr, address, isRegistered ? 1 : 0, serviceUuid, code, permission, credential, rollingTime, isRollingUse);
		}

		// Same rule as createDeviceFromScan: an empty product name discards the device.
		if (name.isEmpty()) {
			device = null;
		}

		return device;
	}

	public void sendAuthResponse(BluetoothDevice device, HashMap advDataMap, int requestId, int offset, BluetoothGattCharacteristic valueCharacteristic) {
		byte[] valueByte;
		HashMap<String, Object> cardDataMap[] = SupremaAc.getInstance().getCardRecords();
		CardPacket cardPacket;
		// With no card records the reply goes out below as GATT_FAILURE with a null value.
		if (cardDataMap == null) {
			valueByte = null;
		} else {
			String otpTime = AdvDataParser.getHexValue(advDataMap, "utc");
			byte[] publicKey = (byte[]) advDataMap.get("publicKey");

			long formatRequestTime = Long.parseLong(otpTime, 16);
			long adjustRequestTime = formatRequestTime + AdvDataParser.getTimeOffset(advDataMap);
			String encryptIndex = AdvDataParser.getDeviceType(advDataMap);

			cardPacket = new CardPacket(cardDataMap[0]);

			// Device type "a0" with at least two records uses the second record; every other case
			// uses the first.
			if (encryptIndex.equals("a0") && cardDataMap.length >= 2) {
				cardPacket = new CardPacket(cardDataMap[1]);
			}

			String cardType = cardPacket.fields.get("CARD_TYPE");
			String serialNumber = "Check Device Serial : " + Integer.valueOf(ByteUtil.readInt((byte[]) advDataMap.get("serialNum"))).toString();

			byte[] serialNumberBytes = (byte[]) advDataMap.get("serialNum");

			// The card packet is built from the chosen record, the adjusted time, the peer public
			// key and the raw serial bytes.
			valueByte = CardPacketBuilder.getInstance().buildCardPacket(cardPacket, adjustRequestTime, publicKey, serialNumberBytes);
		}
		if (valueByte == null) {
			// keyData null
			gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_FAILURE, offset, null);
		} else {
			String sendResult = new StringBuilder().append("b").append("20201209@").toString();
			String resultLog = "send result :" + ByteUtil.bytesToHex(valueByte) + ", offset : " + offset;
			valueCharacteristic.setValue(valueByte); // 먼저 input buffer 에 data delivery

			new Thread() {
				@Override
				public void run() {
					getTag();
					long startTime = System.currentTimeMillis();
					gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, valueByte);

					String lastCredential = CardRepository.getInstance().lastUsedCard;
					// 데이터 전송 결과를 저장한다.
					SupremaAc.getInstance().sendEventWithStatusPair(4, lastCredential, "sendDataLength", LogUtil.builder("").append(valueByte.length).toString());

					String advAddress = device.getAddress();
					boolean isAdmin = false;
					// Only the a002 permission keeps the link open. Every other address, known or
					// not, goes to disconnectDevice, which closes the stored connection only if
					// the address matches.
					if (permissionMap.containsKey(advAddress)) {
						String permission = permissionMap.get(advAddress);
						if (permission.equals("0000a002-0000-1000-8000-00805f9b34fb")) {
							isAdmin = true;
						}
					}
					if (!isAdmin) {
						disconnectDevice(advAddress);
					}
				}
			}.start();
		}
	}

	public void sendAdminReadResponse(BluetoothDevice device, HashMap advDataMap, int requestId, int offset, BluetoothGattCharacteristic valueCharacteristic) {
		try {
			byte[] publicKey = (byte[]) advDataMap.get("publicKey");

			String otpTime = AdvDataParser.getHexValue(advDataMap, "utc");
			// Twenty zero bytes come before the OTP in the plaintext.
			byte[] emptyBytes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
			HashMap encryptKeys = createEncryptionKeys(publicKey);
			// A null publicKey makes encryptKeys null. The exception is printed and no response is
			// sent.
			byte[] sharedKey = (byte[]) encryptKeys.get("sharedKey");
			byte[] bleNonce = (byte[]) encryptKeys.get("publicKey");
			byte[] sharedEncryptKey = Arrays.copyOfRange(sharedKey, 0, 16);

			long formatRequestTime = Long.parseLong(otpTime, 16);
			long adjustRequestTime = formatRequestTime + AdvDataParser.getTimeOffset(advDataMap);

			long otp = OtpDataProvider.getInstance().getOtpData(sharedEncryptKey, adjustRequestTime);
			String otpLog = "otp: " + otp;
			boolean debug = EnvConfig.isDev;
			byte[] otpBytes = ByteUtil.intToBytes((int) otp);
			ByteUtil.reverse(otpBytes);

			byte[] encryptData = CryptoHelper.aesEncrypt(ByteUtil.concat(new byte[][]{emptyBytes, otpBytes}), sharedEncryptKey, sharedEncryptKey);
			// Reply layout: our fresh public key followed by the ciphertext, with no length field,
			// unlike the registration packets.
			byte[] sendData = ByteUtil.concat(new byte[][]{bleNonce, encryptData});
			valueCharacteristic.setValue(sendData); // 먼저 input buffer 에 data delivery

			new Thread() {
				@Override
				public void run() {
					gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, sendData);
				}
			}.start();

			String sendLog = "send admin read response - " + ByteUtil.bytesToHex(sendData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendAdminReadResponseWithKey(BluetoothDevice device, HashMap advDataMap, BleAdvData bleAdvData, int requestId, int offset, BluetoothGattCharacteristic valueCharacteristic) {
		try {
			byte[] publicKey = (byte[]) advDataMap.get("publicKey");

			String otpTime = AdvDataParser.getHexValue(advDataMap, "utc");
			// keyValue is a leading 1 byte followed by the bleAdvData bytes. The plaintext puts
			// the OTP first, the reverse of sendAdminReadResponse.
			byte[] keyValue = ByteUtil.concat(new byte[][]{{1}, bleAdvData.toBytes()});
			HashMap encryptKeys = createEncryptionKeys(publicKey);

			byte[] sharedKey = (byte[]) encryptKeys.get("sharedKey");
			byte[] bleNonce = (byte[]) encryptKeys.get("publicKey");
			byte[] sharedEncryptKey = Arrays.copyOfRange(sharedKey, 0, 16);

			long formatRequestTime = Long.parseLong(otpTime, 16);
			long adjustRequestTime = formatRequestTime + AdvDataParser.getTimeOffset(advDataMap);

			long otp = OtpDataProvider.getInstance().getOtpData(sharedEncryptKey, adjustRequestTime);
			String otpLog = "otp: " + otp;
			boolean debug = EnvConfig.isDev;
			byte[] otpBytes = ByteUtil.intToBytes((int) otp);
			ByteUtil.reverse(otpBytes);

			byte[] encryptData = CryptoHelper.aesEncrypt(ByteUtil.concat(new byte[][]{otpBytes, keyValue}), sharedEncryptKey, sharedEncryptKey);

			byte[] sendData = ByteUtil.concat(new byte[][]{bleNonce, encryptData});
			valueCharacteristic.setValue(sendData); // 먼저 input buffer 에 data delivery

			new Thread() {
				@Override
				public void run() {
					gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, sendData);
				}
			}.start();

			String sendLog = "send admin read response - " + ByteUtil.bytesToHex(sendData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void notifyRegisterData(BluetoothDevice device) {
		try {
			// Sends at most the head chunk per call and removes it only when the notify call
			// returns true, so a failed chunk is tried again on the next call. The remaining
			// chunks need more calls.
			if (pendingPackets.size() > 0) {
				byte[] sendPacket = pendingPackets.get(0);
				if (sendPacket != null) {
					registerCharacteristic.setValue(sendPacket);

					boolean isSuccess = gattServer.notifyCharacteristicChanged(device, registerCharacteristic, false);

					String notifyLog = "sendRegisterData: notifyCharacteristicChanged: " + isSuccess;
					boolean debug = EnvConfig.isDev;

					if (isSuccess) {
						pendingPackets.remove(0);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

			// Any exception, including one from a null registerCharacteristic, clears the whole
			// queue.
			pendingPackets.clear();
		}
	}

	public void sendNotification(BluetoothDevice device, byte[] value) {
		// Needs initGattServer and an open server; otherwise the exception reaches the caller.
		notifyCharacteristic.setValue(value);
		gattServer.notifyCharacteristicChanged(device, notifyCharacteristic, false);
	}

	public void sendValueResponse(BluetoothDevice device, byte[] valueByte, int requestId, int offset, BluetoothGattCharacteristic valueCharacteristic) {
		// Same flow as sendSerialNumberResponse, but with a value supplied by the caller.
		valueCharacteristic.setValue(valueByte);
		new Thread() {
			@Override
			public void run() {
				gattServer.sendResponse(device, requestId, 0, offset, valueByte);
			}
		}.start();
	}

	// Splits data into packets of the given size for later notification
	public final void queuePackets(BluetoothGattCharacteristic characteristic, byte[] data, int mtuSize) {
		// Points notifyRegisterData at this characteristic. The chunks are appended to
		// pendingPackets without clearing it.
		registerCharacteristic = characteristic;

		int packetSize = mtuSize;
		int dataLength = data.length;
		// mtuSize must be positive. With 45 bytes and an mtuSize of 20, this gives 2 full chunks,
		// [0,20) and [20,40).
		int packetCount = dataLength / packetSize;

		for (int i = 0; i < packetCount; i++) {
			int startPosition = i * packetSize;
			int endPosition = (i + 1) * packetSize;
			byte[] sendPacket = Arrays.copyOfRange(data, startPosition, endPosition);
			pendingPackets.add(sendPacket);
		}
		// A remainder becomes one shorter final chunk, here [40,45), for 3 chunks in all.
		if ((packetCount * packetSize) != dataLength) {
			int startPosition = packetCount * packetSize;
			byte[] sendPacket = Arrays.copyOfRange(data, startPosition, dataLength);
			pendingPackets.add(sendPacket);
		}
	}

	public void prepareRegisterPackets(ArrayList<Packet> packetList, byte[] deviceId, HashMap advDataMap, int mtuSize) {
		// Clears the queued chunks and replaces pendingDevices before building anything.
		pendingPackets.clear();
		pendingDevices = packetList;

		HashMap<String, Object> cardDataMap[] = SupremaAc.getInstance().getCardRecords();
		// The record array needs at least one entry. Without tomInfo nothing is queued, and
		// sharedKey keeps its previous value.
		CardPacket cardPacket = new CardPacket(cardDataMap[0]);
		if (cardPacket.tomInfo != null) {
			HashMap encryptKeys = createEncryptionKeys((byte[]) advDataMap.get("publicKey"));
			// Saved in the field so verifyResponse can decrypt the peer's reply.
			sharedKey = (byte[]) encryptKeys.get("sharedKey");
			byte[] sharedEncryptKey = Arrays.copyOfRange(sharedKey, 0, 16);
			byte[] bleNonce = (byte[]) encryptKeys.get("publicKey");

			String otpTime = AdvDataParser.getHexValue(advDataMap, "utc");

			long formatRequestTime = Long.parseLong(otpTime, 16);
			long adjustRequestTime = formatRequestTime + AdvDataParser.getTimeOffset(advDataMap);

			String encryptIndex = AdvDataParser.getDeviceType(advDataMap);

			CardPacket selectedPacket = new CardPacket(cardDataMap[0]);

			if (encryptIndex.equals("a0") && cardDataMap.length >= 2) {
				selectedPacket = new CardPacket(cardDataMap[1]);
			}

			byte[] prbData = CardPacketBuilder.getInstance().buildPacketBody(adjustRequestTime, sharedEncryptKey, selectedPacket);

			byte[] qrcPartData = new byte[0];
			byte[] mobPartData = new byte[0];
			// Five count slots: index 1 counts the card body part, 2 the PIN part, and 3 and 4 the
			// codeFourC and codeFiveC parts. Index 0 stays 0.
			byte[] dataPartCount = new byte[]{0, 0, 0, 0, 0};

			if (prbData != null) {
				byte packetNumber = 0;
				byte[] packetNumberByte = new byte[]{packetNumber}; // 1byte
				byte[] endFlag = new byte[]{0, 0, 0, 1}; // 4byte

				byte[] prbLength = StringUtils.toLengthBytes(prbData.length);

				// Part layout: type code, end flag, body length, packet number 0, then the body.
				qrcPartData = ByteUtil.concat(
						ApiConstants.codeTwoC, endFlag, prbLength, packetNumberByte, prbData);

				dataPartCount[1]++;
			}

			boolean tomExists = false;
			// Only a non-empty PIN adds this part.
			if ((cardPacket.tomInfo.pin != null) && !cardPacket.tomInfo.pin.isEmpty()) {
				tomExists = true;
			}
			if (tomExists) {
				byte packetNumber = 0;
				byte[] packetNumberByte = new byte[]{packetNumber}; // 1byte
				byte[] endFlag = new byte[]{0, 0, 0, 1}; // 4byte
				byte[] tomData = cardPacket.tomInfo.decodePin();
				byte[] tomLength = StringUtils.toLengthBytes(tomData.length);

				mobPartData = ByteUtil.concat(
						ApiConstants.codeThreeC, endFlag, tomLength, packetNumberByte, tomData);

				dataPartCount[2]++;
			}

			byte[] otherPartData = new byte[0];
			for (Packet dev : packetList) {
				try {
					int headerInteger = dev.packetType;
					byte[] headerByte = new byte[1];
					headerByte[0] = (byte) headerInteger;
					byte packetNumber = 0;
					byte[] packetNumberByte = new byte[]{packetNumber}; // 1byte

					byte[] data = dev.getPayload();
					// The payload is read as an int id to load the matching stored template. An
					// empty result skips the part, and any exception in the loop skips it
					// silently.
					byte[] sendData = loadEncryptedData(headerInteger, StringUtils.bytesToInt(data));

					if (sendData != null && sendData.length > 0) {
						if (Arrays.equals(headerByte, ApiConstants.codeFourC)) {
							dataPartCount[3]++;
						} else if (Arrays.equals(headerByte, ApiConstants.codeFiveC)) {
							dataPartCount[4]++;
						}
						byte[] dataLength = StringUtils.toLengthBytes(sendData.length);
						// These parts carry the raw payload between the header and the length,
						// where the other parts carry the end flag.
						otherPartData = ByteUtil.concat(otherPartData, headerByte, data, dataLength, packetNumberByte, sendData);
					}
				} catch (Exception e) {
				}
			}

			byte[] body = ByteUtil.concat(
					qrcPartData,
					mobPartData,
					otherPartData
			);

			// Card type "14" appends access info to the body before the checksum is taken.
			if (cardPacket.tomInfo.cardType.equals("14")) {
				byte[] footer = cardPacket.tomInfo.buildAccessInfo();
				body = ByteUtil.concat(new byte[][]{body, footer});
			}

			byte[] recMsg = StringUtils.checksum(body);

			byte[] footer = ByteUtil.concat(new byte[][]{cardPacket.tomInfo.buildCardTypeData(), dataPartCount});
			// Counts are summed into one byte. A card body, a PIN and two codeFourC parts give
			// 0+1+1+2+0 = 4.
			int dataCount = dataPartCount[0] + dataPartCount[1] + dataPartCount[2] + dataPartCount[3] + dataPartCount[4];

			byte[] messageCounter = ByteUtil.concat(
					recMsg,
					deviceId,
					new byte[]{(byte) dataCount},
					StringUtils.toLengthBytes(body.length + 22));

			byte[] headerData = ByteUtil.concat(new byte[][]{messageCounter, footer});
			// The plaintext is a checksum of the header, then the header, then the body, encrypted
			// with the first 16 bytes of the shared secret.
			byte[] encryptData = CryptoHelper.aesEncrypt(ByteUtil.concat(StringUtils.checksum(headerData), headerData, body), sharedEncryptKey, sharedEncryptKey);

			byte[] dataPart = bleNonce;

			byte[] sendData = ByteUtil.concat(new byte[][]{
					dataPart, encryptData
			});

			// A checksum over the public key plus the ciphertext is appended outside the
			// encryption.
			sendData = ByteUtil.concat(new byte[][]{sendData, StringUtils.checksum(sendData)});

			registerCharacteristic = notifyCharacteristic;
			ArrayList<byte[]> sendBuf = pendingPackets;
			// Chunks are mtuSize minus 10, so mtuSize must be above 10. With an mtuSize of 185,
			// 400 bytes give two 175-byte chunks tagged 0 and 1, plus a 50-byte tail.
			int packetSize = mtuSize - 10;
			int packetCount = sendData.length / packetSize;
			ArrayList<byte[]> packetArray = new ArrayList<>();

			for (int i = 0; i < packetCount; i++) {
				int startPosition = i * packetSize;
				int endPosition = (i + 1) * packetSize;
				byte[] sendPacket = Arrays.copyOfRange(sendData, startPosition, endPosition);
				packetArray.add(StringUtils.concat(ApiConstants.code98, StringUtils.toLengthBytes(i), sendPacket));
			}
			// The tail is tagged with pairNegOne instead of an index. When the length is an exact
			// multiple, every chunk carries its index.
			if ((packetCount * packetSize) != sendData.length) {
				int startPosition = packetCount * packetSize;
				int endPosition = sendData.length;
				byte[] sendPacket = Arrays.copyOfRange(sendData, startPosition, endPosition);
				packetArray.add(StringUtils.concat(ApiConstants.code98, ApiConstants.pairNegOne, sendPacket));
			}

			// sendBuf is pendingPackets itself, so the chunks are queued for notifyRegisterData.
			sendBuf.addAll(packetArray);
		}
	}

	public final boolean storeEncryptedData(int header, int id, byte[] message) {
		boolean result = false;
		try {
			// The message is stored as hex text, encrypted, then Base64-encoded. The key joins
			// login id, header and id with underscores, for example "u1_4_7". Any exception
			// returns false.
			String data = Base64.encodeToString(CryptoHelper.encryptString(StringUtils.toHexString(message)), Base64.DEFAULT);

			String dataKey = SupremaAc.getInstance().getLoginId() + "_" + header + "_" + id;
			result = CardStore.getInstance().saveCardTemplate(dataKey, data);
		} catch (Exception e) {
		}

		return result;
	}

	public final byte[] loadEncryptedData(int header, int id) {
		// Reverses storeEncryptedData with the same key scheme. Any failure, including no stored
		// entry, gives an empty array, which prepareRegisterPackets treats as absent.
		byte[] data = new byte[0];
		try {
			String dataKey = SupremaAc.getInstance().getLoginId() + "_" + header + "_" + id;
			String storedData = CardStore.getInstance().getCardTemplate(dataKey);
			String decryptData = CryptoHelper.decryptToString(Base64.decode(storedData, Base64.DEFAULT));
			data = ByteUtil.hexToBytes(decryptData);
		} catch (Exception e) {
		}

		return data;
	}

	// Returns 0 if nothing could be checked, 1 if stored, 2 on checksum mismatch, 3 if storing failed
	public int verifyResponse(byte[] value) {
		int status = 0;

		try {
			if ((sharedKey != null) && (pendingDevices != null)) {
				byte[] sharedEncryptKey = Arrays.copyOfRange(sharedKey, 0, 16);

				byte[] decryptData = CryptoHelper.aesDecrypt(value, sharedEncryptKey, sharedEncryptKey);

				int dataLength = decryptData.length;

				// Bytes 9 and 10 of the plaintext give the content size, and only that many
				// leading bytes are checked.
				int contentSize = ByteUtil.toInt(Arrays.copyOfRange(decryptData, 9, 11));
				byte[] target = Arrays.copyOfRange(decryptData, 0, contentSize);
				int result = 2;
				// Two checksums apply: bytes 0-1 must match header bytes 2-10, and bytes 2-3 must
				// match everything from byte 11 on.
				byte[] hash = Arrays.copyOfRange(target, 0, 2);
				byte[] compare = Arrays.copyOfRange(target, 2, 4);
				byte[] headerPart = Arrays.copyOfRange(target, 2, 11);
				Arrays.copyOfRange(target, 2, dataLength);

				if (StringUtils.verifyChecksum(hash, headerPart)) {
					byte[] subData = Arrays.copyOfRange(target, 11, target.length);
					if (StringUtils.verifyChecksum(compare, subData)) {
						// In the checked body, byte 0 is the header id, bytes 1-4 the id, and card
						// data starts at byte 8, so bytes 5-7 are skipped.
						byte[] headerId = Arrays.copyOfRange(subData, 0, 1);
						byte[] idValue = Arrays.copyOfRange(subData, 1, 5);
						byte[] cardData = Arrays.copyOfRange(subData, 8, subData.length);
						// Stored under the key loadEncryptedData reads, so later registrations can
						// include it.
						result = storeEncryptedData(headerId[0], StringUtils.bytesToInt(idValue), cardData) ? 1 : 3;
					}
				}

				// Stays 2 when either checksum fails. status is set only here, so any exception,
				// such as one from a short reply, leaves 0.
				status = result;
			}
		} catch (Exception e) {
		}

		return status;
	}
}
