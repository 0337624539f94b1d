/*
 * Holds a GATT service definition, builds the encrypted payloads written to a device's
 * characteristic, and turns BLE scan results into Device records. sendPublicKeyData and
 * sendSessionKey each encrypt a record with CryptoHelper using the static encType, prefix a
 * one-byte command (3 or 2) and write the bytes to the given characteristic. makeAcDevice parses
 * the advertised name and the first service data into a Device and stores it in the key store.
 * setEncryptType calls makeAcDevice and copies that device's encryption type into encType, so it
 * must run before a send for the send to use that type. ScanTimeoutTask, posted on the main-thread
 * handler, reports the pending device's outcome to scanListener.
 */
package app.ble.scan;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import app.card.packet.CryptoHelper;
import app.card.packet.FileLogger;
import app.card.packet2.CardPacket;
import app.card.packet2.Device;
import app.util.ByteUtil;
import app.util.LogUtil;
import com.belrevo.android.libsupremaac.SupremaAc;
import com.brimerix.sybeTia.scene.DeviceListScanning;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GattManager {
	public final String TAG = GattManager.class.getSimpleName();
	
	public static GattManager instance;
	/**
	 * Shared by all instances: setEncryptType writes it, and both send methods pass it to
	 * CryptoHelper.buildPayload.
	 */
	public static int encType = 0;

	public BluetoothGattService service;
	public BluetoothGattCharacteristic characteristic;
	public BluetoothGattDescriptor descriptor;

	public UUID serviceUuid = UUID.fromString("0000A9DD-0000-1000-8000-00805F9B34FB");
	public UUID characteristicUuid = UUID.fromString("00004C88-0000-1000-8000-00805F9B34FB");
	public UUID descriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
	
	// 얼마뒤에 스캔타임아웃이 될 것인지 임시 저장하는 변수
	public long deadline = 0;

	public String pendingDeviceId = null;
	/**
	 * ScanTimeoutTask acts only when deadline, pendingDeviceId and this listener are all set.
	 */
	public SupremaAc.CallbackMarker scanListener = null;

	public class ScanTimeoutTask implements Runnable {
		public void run() {
			Device tmp = SupremaAc.getInstance().getKeyStore().getDevice(pendingDeviceId);
			boolean success = false;

			// 얼마뒤에 타임아웃이 될 것인지 저장해 놓는 deadline이 변경되지 않았을 때. 즉, 디바이스 인식에 성공해서 pendingDevice가 null이 되었을 때는 핸들러 전달할 data가 없음.
			if (0 != deadline && null != scanListener && null != pendingDeviceId) {
				// 스캔 타임아웃이 되었지만, pendingDeviceId의 device 객체가 가지고 있는 status 값이 0이 아니면 success로 처리
				if (null != tmp && 0 != tmp.getStatus()) {
					// For example, a stored status of 1 reports true, while status 0 or no stored
					// device reports false.
					success = true;
					scanListener.onFinished(success);
				} else
					scanListener.onFinished(success);

				// Clearing all three fields makes another run of the task do nothing until they
				// are set again.
				scanListener = null;
				pendingDeviceId = null;
				deadline = 0;
			}
		}
	}

	public ScanTimeoutTask timeoutTask = new ScanTimeoutTask();

	/**
	 * Bound to the main looper, so a timeoutTask posted here runs on the UI thread.
	 */
	public Handler handler = new android.os.Handler(Looper.getMainLooper());

	/**
	 * Anonymous HashMap subclass filled by an instance initializer that maps seven field names to
	 * the codes 101 to 107.
	 */
	HashMap<String, Integer> keyMap = new HashMap(){
		{
			put("DEVICE_SERIAL_NUMBER", 101);
			put("DEVICE_PUBLIC_KEY", 102);
			put("DEVICE_POINT", 103);
			put("DEVICE_ALGORITHM", 104);
			put("DEVICE_FORMAT", 105);
			put("DEVICE_ENCODED", 106);
			put("DEVICE_TYPE", 107);
		}
	};

	public GattManager() {
		new HashMap<>(10);
	}

	public static GattManager getInstance(){
		if(instance == null)
			instance = new GattManager();
		return instance;
	}

	public void createGattService(){
		// All three objects are rebuilt if any one is missing, so the service always holds the
		// current characteristic with its descriptor attached.
		if(this.descriptor == null || this.characteristic == null || this.service == null) {
			this.descriptor = new BluetoothGattDescriptor(
					this.descriptorUuid,
					BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE
			);

			this.characteristic = new BluetoothGattCharacteristic(
					this.characteristicUuid,
					BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
					BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
			this.characteristic.addDescriptor(this.descriptor);

			this.service = new BluetoothGattService(this.serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
			this.service.addCharacteristic(this.characteristic);
		}
	}
	
	public boolean sendPublicKeyData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] pkData){
		// This reads the device name, not an address. The name needs at least three
		// underscore-separated parts, and the third, read as hex, becomes the serial: a name
		// A_B_1F gives "31". A shorter name, a null name or a non-hex part throws before the try
		// and reaches the caller.
		String address = gatt.getDevice().getName();
		String[] arr = address.split("_");
		String _serialNumber = arr[2];

		// the serial number in the device name is hexadecimal
		_serialNumber = String.valueOf(Long.parseLong(_serialNumber, 16));
		// If no device matches the serial, curDevice is null and getEncodedRecord throws inside
		// the try, so the method logs the error and returns false.
		Device curDevice = SupremaAc.getInstance().getScanner().getDevice(_serialNumber);
		
		byte[] key = pkData;
		
		byte cmdType = 0x03;
		byte[] deviceRegisterData = null;
		
		try {
			
			deviceRegisterData = curDevice.getEncodedRecord(false);
			String writeMessage = "encType: " + encType + ", writePK : " + ByteUtil.toHex(deviceRegisterData);
			String keyMessage = "key: " + ByteUtil.toHex(key);
			String registerMessage = "deviceRegisterData: " + ByteUtil.toHex(deviceRegisterData);

			CryptoHelper.EncryptedPayload payload = CryptoHelper.buildPayload(encType, key, deviceRegisterData);
			if (payload == null) return false;

			// Layout is the command byte, then the encoded shares, then the encrypted data. For
			// example, 40 share bytes and 32 data bytes give 73 bytes: shares fill indexes 1 to 40
			// and data starts at 41.
			byte[] pkDataToSend = new byte[1 + payload.encodedShares.length + payload.encryptedData.length];

			pkDataToSend[0] = cmdType;
			System.arraycopy(payload.encodedShares, 0, pkDataToSend, 1, payload.encodedShares.length);
			System.arraycopy(payload.encryptedData, 0, pkDataToSend, payload.encodedShares.length + 1, payload.encryptedData.length);

			String sessionKeyMessage = "sessionKeyData: " + ByteUtil.toHex(payload.encodedShares);
			String encryptedMessage = "encryptedData: " + ByteUtil.toHex(payload.encryptedData);
			String sendMessage = "sendPubKeyData : " + ByteUtil.formatHex(pkDataToSend);

			characteristic.setValue(pkDataToSend);
			// The GATT write completes asynchronously, so the true returned below only means the
			// write was issued.
			gatt.writeCharacteristic(characteristic);

		} catch (Exception e) {
			LogUtil.logWarning(e, LogUtil.message("sendPublicKeyData: "), TAG);
			return false;
		}
		// A null payload returns false; an exception inside the try is logged and also returns
		// false.
		return true;
	}
	
	public boolean sendSessionKey(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] key){
		// This method has no try block, unlike sendPublicKeyData, so exceptions from packet
		// building or the write reach the caller.
		if(key == null) return false;
		byte cmdType = 0x02;
		
		HashMap<String, Object>[] mapData = SupremaAc.getInstance().getCardRecords();
		byte[] writeCrendetialData = null;
		if(mapData == null){
			return false;
		}
		else {
			// Only the first card record is sent, and an empty array throws
			// ArrayIndexOutOfBoundsException.
			CardPacket cardData = new CardPacket(mapData[0]);
			byte[] crendentialData = cardData.buildPacket();
			writeCrendetialData = crendentialData;

			CryptoHelper.EncryptedPayload payload = CryptoHelper.buildPayload(encType, key, writeCrendetialData);
			if (payload == null) return false;

			// Same layout as the public-key write, but the command byte is 2.
			byte[] sendData2 = new byte[1 + payload.encodedShares.length + payload.encryptedData.length];

			// insert cmd byte
			sendData2[0] = cmdType;

			// concat session key data + crendential data
			System.arraycopy(payload.encodedShares, 0, sendData2, 1, payload.encodedShares.length);
			System.arraycopy(payload.encryptedData, 0, sendData2, 1 + payload.encodedShares.length, payload.encryptedData.length);

			String sessionData = "sessionKey : " + ByteUtil.toHex(payload.encodedShares);

			characteristic.setValue(sendData2);
			gatt.writeCharacteristic(characteristic);
		}
		
		return true;
	}


	/**
	 * Returns null below Lollipop, when the advertisement carries no service data, or on any
	 * exception. Otherwise it returns a Device built from the name fields and the first service
	 * data, after adding it to the key store.
	 */
	public Device makeAcDevice(ScanResult sa){

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				HashMap _fields = SupremaAc.getInstance().getScanner().devices;
				boolean isAdvertisingEncrypted = false;
				String serialNumber = "0000";
				Integer rssi = sa.getRssi();
				String displayName = sa.getScanRecord().getDeviceName();
				String addr = "";
				String serviceUuid = "";
				String deviceType = "";
				String gid = "";
				String did = "0000";
				String subgroup = "XPD2";
				String group = "GDB";

				if(sa.getDevice().getName() != null && sa.getDevice().getName().startsWith("XPD2"))
					deviceType = "d2";
				else if(sa.getDevice().getName() != null && sa.getDevice().getName().startsWith("XP2"))
					deviceType = "xpass2";

				// 장치 이름을 이용하여 장치 그룹 이름, 서브 그룹 이름, 장치 번호를 파싱함.
				if(sa.getDevice().getName() != null){
					String[] arr = sa.getDevice().getName().split("_");

					// Uses the last three parts. For example, XP2_S_1_A1 gives did "A1", group "1"
					// mapped to "GDB", and subgroup "S", so gid is "S_GDB". A group digit outside
					// the mapping stays as the raw digit. With fewer than three parts, the
					// defaults "0000", "GDB" and "XPD2" remain.
					if(arr != null && arr.length > 2) {
						did = arr[arr.length - 1]; //serial number
						group = arr[arr.length - 2]; // group
						{
							if(group.equalsIgnoreCase("0"))
								group = "MDB";
							else if(group.equalsIgnoreCase("1"))
								group = "GDB";
							else if(group.equalsIgnoreCase("2"))
								group = "GKDB";
							else if(group.equalsIgnoreCase("4"))
								group = "MAPB";
						}
						subgroup = arr[arr.length - 3]; // sub group
					}
				}
				gid = subgroup + "_" + group; //subgroup_group name

				// 장치의 첫 서비스 UUID의 서비스 데이터를 가져옴
				List<ParcelUuid> serviceUuiList = sa.getScanRecord().getServiceUuids();
				byte[] serviceData = null;
				// Only the first listed UUID's service data is read, because the loop breaks after
				// one pass.
				if(serviceUuiList != null && serviceUuiList.size() > 0) {
					for (ParcelUuid uuid : serviceUuiList) {
						serviceData = sa.getScanRecord().getServiceData(uuid);
						break;
					}
				}
				// A did already present in the library scanner's devices map counts as encrypted.
				// Otherwise a first service-data byte of 1 means encrypted, and an empty
				// service-data array throws, which ends in a null return.
				if (_fields.containsKey(did)) isAdvertisingEncrypted = true;
				else{
					if (serviceData != null) isAdvertisingEncrypted = (serviceData[0] == 1);
				}
				// An advertisement that lists no service UUIDs throws here, and the catch turns
				// that into a null return.
				serviceUuid = sa.getScanRecord().getServiceUuids().get(0).toString();
				addr = sa.getDevice().getAddress();

				// did is parsed as hex, so "A1" becomes "161" and the default "0000" becomes "0".
				// A non-hex did throws and the method returns null.
				serialNumber = String.valueOf(Long.parseLong(did, 16));
				Device record = new Device(
						isAdvertisingEncrypted,
						rssi,
						displayName,
						deviceType,
						gid,
						serialNumber,
						addr,
						serviceUuid);
                record.bluetoothDevice = sa.getDevice();
				// Service-data bytes: [0] is the status, [1] the encryption type, and [3] the
				// device type when non-zero; byte [2] is not read. The & 0xFF turns a byte such as
				// -1 into 255.
				if(serviceData != null) {
					if(serviceData.length > 0)
						record.setStatus(serviceData[0]);
					if(serviceData.length > 1)
						record.setEncryptionType(serviceData[1]);

					int advDeviceType;
					if(serviceData.length > 3) {
						advDeviceType = serviceData[3] & 0xFF;
						if(advDeviceType != 0){
							record.deviceType = advDeviceType;
						}
					}
				}
				else{
					FileLogger.logInfo(TAG, "serviceData is null: " + record.displayName);
					record = null;
				}

				SupremaAc.getInstance().getKeyStore().addDevice(record);

				return record;
			}
		}catch (Exception e){
			e.printStackTrace();
			LogUtil.logException(e, LogUtil.message("makeAcDevice: "), TAG);
		}
		return null;
	}

	/**
	 * encType comes from the record makeAcDevice builds, which also registers the device in the
	 * key store. A null record leaves encType unchanged, and exceptions are logged.
	 */
	public void setEncryptType(ScanResult sa) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				List<ParcelUuid> serviceUuiList = sa.getScanRecord().getServiceUuids();
				byte[] serviceData = null;

				if(serviceUuiList != null && serviceUuiList.size() > 0) {
					for (ParcelUuid uuid : serviceUuiList) {
						serviceData = sa.getScanRecord().getServiceData(uuid);
						break;
					}
				}

				Device temp = makeAcDevice(sa);

				if (temp != null) {
					Map<String, String> fields = temp.fields;
					String str = temp.name + ", enc type:" + temp.encryptionType;
					encType = temp.encryptionType;
					// A null deviceType is replaced with 0 on the Device object, so the unboxing
					// in the next line cannot throw.
					if (temp.deviceType == null) {
						temp.deviceType = 0;
					}
					int deviceType = temp.deviceType & 0xFF;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.logException(e, LogUtil.message("setEncryptType: "), TAG);

		}
	}
}
