/*
 * Answers the reads and writes of a BLE GATT exchange that registers, deletes, configures and tags
 * a device, steered by the state field of the shared AdvertisementData. Writes from the peer
 * arrive in handleWriteWithAdminMode, which stores the peer's key bytes and time bytes, then
 * advances or ends the state. Reads arrive in handleReadRequest or handleTagging, which build the
 * reply for the current state. Each reply made here regenerates keyPair, runs a command code plus
 * payload through encryptCommand, and sends the getPrivateKey() bytes followed by the ciphertext,
 * or an empty array when either is null. A write must come first, because encryptCommand returns
 * null until scanData and timeBytes are set.
 */
package app.ble.scan;

import android.util.Base64;

import app.card.ApiConstants;
import app.card.EnvConfig;
import app.card.packet.FileLogger;
import app.card.packet.StringUtils;
import app.card.packet2.CardPacket;
import app.card.packet2.Device;
import app.util.ByteUtil;
import app.util.LogUtil;
import ble.model.AdvertisementData;
import com.google.gson.internal.LinkedTreeMap;
import com.belrevo.android.libsupremaac.SupremaAc;
import crypto.CryptoHelper;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Keeps no per-connection state of its own; everything it reads and changes lives in the
 * AdvertisementData passed to each call.
 */
public class ApbRegisterHandler {
    public static ApbRegisterHandler instance = null;

    public final String tag = ApbRegisterHandler.class.getSimpleName();

    /**
     * Derives a shared secret from the peer key in scanData and the public half of keyPair. Bytes
     * 0–15 of the secret become the key and bytes 16–19 a 4-byte mask. The time bytes XORed with
     * that mask, then cmd, then data are passed to encryptAes. Returns null if data, the public
     * key, scanData or timeBytes is null, if no secret is derived, or on any exception, and
     * callers then send an empty response.
     */
    public byte[] encryptCommand(byte[] cmd, byte[] data, AdvertisementData advertisementData) {
        byte[] returnValue = null;
        try {
            byte[] publicKey = (advertisementData.keyPair != null) ? advertisementData.keyPair.publicKey : null;
            byte[] remoteKey = advertisementData.scanData;
            byte[] time = advertisementData.timeBytes;

            if (data != null && publicKey != null && remoteKey != null && time != null) {
                byte[] sharedSecret = CryptoHelper.getInstance().deriveSharedKey(remoteKey, publicKey);
                if (sharedSecret == null) return null;

                byte[] aes = Arrays.copyOfRange(sharedSecret, 0, 16);
                byte[] hmac = Arrays.copyOfRange(sharedSecret, 16, 20);

                // The mask repeats over the time bytes. With 6 time bytes, mask indices
                // 0,1,2,3,0,1 are used; with the 4 bytes stored by a -125 write, each mask byte is
                // used once.
                byte[] xor = new byte[time.length];
                int idx = 0;

                for (int i = 0; i < time.length; i++) {
                    xor[i] = (byte) ((int)time[i] ^ (int)hmac[idx++]);
                    if (idx == hmac.length) idx = 0;
                }

                byte[] toEncrypt = ByteUtil.concat(xor, cmd, data);
                // The same 16-byte slice is passed as both key arguments of encryptAes.
                returnValue = CryptoHelper.getInstance().encryptAes(toEncrypt, aes, aes);
            }
        } catch (Exception e) {
        }
        return returnValue;
    }

    /**
     * Builds the read response for the current state. keyPair is regenerated before each
     * encryptCommand call because that method reads its public half. REGISTER, SET_UUID, DELETE
     * and SET_DEVICE_TYPE move the state on after replying, even when the reply failed.
     * REGISTER_START, REGISTER_COMPLETE and DELETE_COMPLETE leave the state for a later write to
     * change, and any other state sends nothing.
     */
    public void handleReadRequest(AdvertisementData advertisementData) {
        LogUtil.startMessage("apbAdminOnCharacteristicReadRequest ").append(advertisementData.state).toString();
        if (advertisementData.state.equals(AdvertisementData.CardOperation.REGISTER_START)) {
            try {
                byte[] response = new byte[0];
                byte[] publicKey = null;

                String message = "handleReceivedRegisterStartData publicKey: " + ByteUtil.toHexString(advertisementData.scanData);

                // Without a peer key from an earlier write, no key pair is made, and an empty
                // response is still sent.
                if (advertisementData.scanData != null) {
                    advertisementData.keyPair = CryptoHelper.getInstance().generateKeyPair();
                    publicKey = encryptCommand(ApiConstants.codeThirteen, new byte[0], advertisementData);
                    byte[] cmd = advertisementData.getPrivateKey();

                    if (publicKey != null && cmd != null) {
                        response = ByteUtil.concat(cmd, publicKey);
                    }
                }
                BleGattServer.getInstance().sendReadResponse(advertisementData, response);
            } catch (Exception e) {
                FileLogger.logInfo(tag, e.getLocalizedMessage());
            }
        } else if (advertisementData.state.equals(AdvertisementData.CardOperation.REGISTER)) {
            // Chosen before the try, so the state becomes SET_UUID even if building or sending the
            // reply throws.
            AdvertisementData.CardOperation nextState = AdvertisementData.CardOperation.SET_UUID;
            try {

                byte[] response = new byte[0];
                byte[] publicKey = null;
                advertisementData.keyPair = CryptoHelper.getInstance().generateKeyPair();
                byte[] newData;
                try {
                    // The payload is rawCode as integer bytes passed through
                    // StringUtils.transform, followed by the tag decoded with Base64 flag 0
                    // (DEFAULT). A non-numeric rawCode or a bad tag leaves newData null, so
                    // encryptCommand returns null and the reply is empty.
                    byte[] session = StringUtils.toBytes(Integer.valueOf(advertisementData.rawCode).intValue());
                    StringUtils.transform(session);
                    newData = StringUtils.join(new byte[][]{session, Base64.decode(advertisementData.tag,
                                                                                    0)});
                } catch (Exception e) {
                    newData = null;
                    e.printStackTrace();
                }

                publicKey = encryptCommand(ApiConstants.codeOne, newData, advertisementData);

                byte[] cmd = advertisementData.getPrivateKey();

                if (advertisementData.scanData != null) {
                    String message = "handleReceivedSendRegisterDeviceData publicKey: " + ByteUtil.toHexString(advertisementData.scanData);
                }

                if (publicKey != null && cmd != null) {
                    response = ByteUtil.concat(cmd, publicKey);
                }
                BleGattServer.getInstance().sendReadResponse(advertisementData, response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            advertisementData.state = nextState;
        } else if (advertisementData.state.equals(AdvertisementData.CardOperation.SET_UUID)) {
            AdvertisementData.CardOperation nextState = AdvertisementData.CardOperation.REGISTER_COMPLETE;
            try {
                byte[] response = new byte[0];
                advertisementData.keyPair = CryptoHelper.getInstance().generateKeyPair();
                // The payload comes from buildSetupPayload, under its own command constant. The
                // state then becomes REGISTER_COMPLETE whether or not this succeeds.
                byte[] publicKey = encryptCommand(ApiConstants.codeNine, advertisementData.buildSetupPayload(),
                                                  advertisementData);
                byte[] cmd = advertisementData.getPrivateKey();
                String message = "handleReceivedSendSetUUID publicKey: " + advertisementData.request.devicePublicKey;
                if (publicKey != null && cmd != null) {
                    response = ByteUtil.concat(cmd, publicKey);
                }
                BleGattServer.getInstance().sendReadResponse(advertisementData, response);
            } catch (Exception e) {
            }
            advertisementData.state = nextState;
        } else if (advertisementData.state.equals(AdvertisementData.CardOperation.REGISTER_COMPLETE)) {
            // No state change here; the peer's following write with result 1 completes
            // registration in handleWriteWithAdminMode.
            try {
                byte[] response = new byte[0];
                advertisementData.keyPair = CryptoHelper.getInstance().generateKeyPair();
                byte[] publicKey = encryptCommand(ApiConstants.codeEight, new byte[0], advertisementData);
                byte[] cmd = advertisementData.getPrivateKey();
                if (advertisementData.scanData != null) {
                    String message = "handleReceivedSendToResultComplete publicKey: " + ByteUtil.toHexString(
                            advertisementData.scanData);
                }
                if (publicKey != null && cmd != null) {
                    response = ByteUtil.concat(cmd, publicKey);
                }
                BleGattServer.getInstance().sendReadResponse(advertisementData, response);

            } catch (Exception e) {
            }
        } else if (advertisementData.state.equals(AdvertisementData.CardOperation.DELETE)) {
            try {
                byte[] response = new byte[0];

                String devicePublicKey = advertisementData.request.devicePublicKey;
                // A non-empty stored device key, in hex, replaces scanData, so the delete command
                // is encrypted for that device. A null or empty key keeps the last written
                // scanData.
                if (devicePublicKey != null && !devicePublicKey.isEmpty()) advertisementData.scanData = ByteUtil.hexToBytes(devicePublicKey);
                String message = "handleReceivedSendRemoveData publicKey: " + ByteUtil.bytesToHex(advertisementData.scanData);
                advertisementData.keyPair = CryptoHelper.getInstance().generateKeyPair();
                byte[] publicKey = encryptCommand(ApiConstants.codeTwo, new byte[0], advertisementData);
                byte[] cmd = advertisementData.getPrivateKey();

                if (publicKey != null && cmd != null) {
                    response = ByteUtil.concat(cmd, publicKey);
                }
                BleGattServer.getInstance().sendReadResponse(advertisementData, response);
            } catch (Exception e) {
            }

            // Outside the try, so DELETE always moves to DELETE_COMPLETE after this read.
            advertisementData.state = AdvertisementData.CardOperation.DELETE_COMPLETE;
        } else if (advertisementData.state.equals(AdvertisementData.CardOperation.DELETE_COMPLETE)) {
            try {
                byte[] response = new byte[0];
                String devicePublicKey = advertisementData.request.devicePublicKey;
                if (devicePublicKey != null && !devicePublicKey.isEmpty()) advertisementData.scanData = ByteUtil.hexToBytes(devicePublicKey);
                String message = "handleReceivedSendRemoveCompleteData publicKey: " + advertisementData.request.devicePublicKey;
                advertisementData.keyPair = CryptoHelper.getInstance().generateKeyPair();
                // The same command constant as the REGISTER_COMPLETE reply, also with an empty
                // payload.
                byte[] publicKey = encryptCommand(ApiConstants.codeEight, new byte[0], advertisementData);
                byte[] cmd = advertisementData.getPrivateKey();

                if (publicKey != null && cmd != null) {
                    response = ByteUtil.concat(cmd, publicKey);
                }
                BleGattServer.getInstance().sendReadResponse(advertisementData, response);
            } catch (Exception e) {

            }
        } else if (advertisementData.state.equals(AdvertisementData.CardOperation.SET_DEVICE_TYPE)) {
            try {
                advertisementData.keyPair = CryptoHelper.getInstance().generateKeyPair();
                // The payload comes from buildCounterPayload. Afterwards the state is
                // SET_DEVICE_TYPE_COMPLETE, so the peer's next result write is routed to
                // finishResult.
                byte[] publicKey = encryptCommand(ApiConstants.codeSeven,
                                                  advertisementData.buildCounterPayload(),
                                                  advertisementData);
                byte[] cmd = advertisementData.getPrivateKey();

                byte[] response = new byte[0];
                if (publicKey != null && cmd != null) response = ByteUtil.concat(cmd, publicKey);
                BleGattServer.getInstance().sendReadResponse(advertisementData, response);

            } catch (Exception e) {
                e.printStackTrace();
            }

            advertisementData.state = AdvertisementData.CardOperation.SET_DEVICE_TYPE_COMPLETE;
        }
    }

    /**
     * Reports a registration only when result is 1 and the shouldRefresh flag is false. In that
     * case the device gets status 1 and handleRegisterReturn receives scanData. Exceptions inside
     * the try are dropped.
     */
    public final void handleRegisterSuccess(int result, AdvertisementData advertisementData) {
        LogUtil.startMessage("APBDeviceRegisteSuccess value: ").append(advertisementData.scanData.toString()).toString();
        boolean isMirroringModeDebug = EnvConfig.isDev;
        try {
            Device device = advertisementData.request;
            if (!SupremaAc.getInstance().getShouldRefresh() && result == 1) {
                device.setStatus(result);

                BleGattServer.getInstance().handleRegisterReturn(device, advertisementData.scanData, true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Handles a write from the peer, with the first byte choosing the case. -125 and -127 store
     * keying material and return. Otherwise the first byte, or the second after -128, is a result
     * code: 1 advances the flow and any other value ends it. A null advertisementData is ignored,
     * and an empty array throws at data[0] and is caught.
     */
    public void handleWriteWithAdminMode(byte[] data, AdvertisementData advertisementData) {
        LogUtil.appendHex(data, LogUtil.startMessage("handleReceivedWriteWithAdminMode value:"));

        if (advertisementData != null) {
            try {

                byte result = data[0];
                // Before validation, a write of exactly 40 bytes is stored whole as the peer key.
                if (advertisementData.valid == false && data.length == 40) {
                    advertisementData.scanData = data;
                    return;
                }

                // A 45-byte write stores bytes 1–4 as timeBytes and bytes 5–44 (40 bytes) as
                // scanData. A 10-byte write stores only the time bytes.
                if (result == -125) {
                    if (data.length > 5) {
                        advertisementData.timeBytes = Arrays.copyOfRange(data, 1, 5);
                    }

                    if (data.length >= 45) {
                        advertisementData.scanData = Arrays.copyOfRange(data, 5, data.length);
                    }

                    return;
                }

                if (result == -127) {
                    // Everything after the first byte becomes timeBytes, so its length sets how
                    // many bytes encryptCommand masks.
                    advertisementData.timeBytes = Arrays.copyOfRange(data, 1, data.length);
                    return;
                }

                // -128 acts as a prefix, so the write [-128, 1] counts as success.
                if (result == -128) result = data[1];

                String resultMessage = "handleReceivedWriteWithAdminMode result:" + result;

                String stateMessage = "handleReceivedWriteWithAdminMode APBState: " + advertisementData.state.toString();

                // On success, REGISTER_START moves to REGISTER and SET_UUID to REGISTER_COMPLETE.
                // The completing states report and disconnect, NONE disconnects, and REGISTER,
                // DELETE and TAGGING have no action here.
                if (result == 1) {

                    if (advertisementData.state.equals(AdvertisementData.CardOperation.REGISTER_START)) {

                        ByteUtil.bytesToHex(advertisementData.scanData);
                        advertisementData.state = AdvertisementData.CardOperation.REGISTER;
                    } else if (advertisementData.state.equals(AdvertisementData.CardOperation.SET_UUID)) {
                        advertisementData.state = AdvertisementData.CardOperation.REGISTER_COMPLETE;
                    } else if (advertisementData.state.equals(AdvertisementData.CardOperation.REGISTER_COMPLETE)) {
                        handleRegisterSuccess(result, advertisementData);
                        BleScanManager.getInstance().disconnectDevice();
                    } else if (advertisementData.state.equals(AdvertisementData.CardOperation.DELETE_COMPLETE)) {
                        BleGattServer.getInstance().updateDeviceRegistration(advertisementData.request, true);
                        BleScanManager.getInstance().disconnectDevice();
                    } else if (advertisementData.state.equals(AdvertisementData.CardOperation.NONE)) {
                        BleScanManager.getInstance().disconnectDevice();
                    } else if (advertisementData.state.equals(AdvertisementData.CardOperation.SET_DEVICE_TYPE_COMPLETE)) {
                        BleScanManager.getInstance().finishResult(true);
                    }
                } else {
                    // A failure in any registration state passes the whole written array to
                    // handleRegisterReturn and disconnects. Failures in DELETE, NONE or TAGGING do
                    // nothing.
                    if (advertisementData.state.equals(AdvertisementData.CardOperation.REGISTER_START) ||
                            advertisementData.state.equals(AdvertisementData.CardOperation.REGISTER_COMPLETE) ||
                            advertisementData.state.equals(AdvertisementData.CardOperation.REGISTER) ||
                            advertisementData.state.equals(AdvertisementData.CardOperation.SET_UUID_COMPLETE) ||
                            advertisementData.state.equals(AdvertisementData.CardOperation.SET_UUID)) {

                        BleGattServer.getInstance().handleRegisterReturn(advertisementData.request, data, true);
                        BleScanManager.getInstance().disconnectDevice();
                    } else if (advertisementData.state.equals(AdvertisementData.CardOperation.DELETE_COMPLETE)) {
                        BleGattServer.getInstance().updateDeviceRegistration(advertisementData.request, false);
                        BleScanManager.getInstance().disconnectDevice();
                    } else if (advertisementData.state.equals(AdvertisementData.CardOperation.SET_DEVICE_TYPE_COMPLETE)
                            || advertisementData.state.equals(
                            AdvertisementData.CardOperation.SET_DEVICE_TYPE)) {
                        BleScanManager.getInstance().finishResult(false);
                        BleScanManager.SingletonHolder.instance.disconnectDevice();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Answers a tag read with card data from the first stored record, or from the second when the
     * device type is "a0" and there are at least two. Encoding type 0 sends length-prefixed,
     * hex-decoded CARD_DATA under one command constant. Other encodings are handled only for "a0"
     * devices with a third record, whose card data and trimmed signature go under another
     * constant. Every other case sends an empty response.
     */
    public void handleTagging(HashMap<String, byte[]> scanData, AdvertisementData advertisementData) {
        advertisementData.state = AdvertisementData.CardOperation.TAGGING;
        byte[] response = new byte[0];

        try {
            byte[] encData = null;

            HashMap<String, Object>[] records = SupremaAc.getInstance().getCardRecords();

            // With no records, the method returns before any response is sent.
            if (records == null)  return ;

            String type = AdvDataParser.getDeviceType(scanData);

            CardPacket packet = new CardPacket(records[0]);

            if (type.equals("a0") && records.length >= 2) packet = new CardPacket(records[1]);

            int format = Integer.parseInt(packet.fields.get("CARD_ENCODING_TYPE"));
            if (format == 0) {
                try {
                    byte[] cardData = ByteUtil.hexToBytes(packet.fields.get("CARD_DATA"));
                    // The length prefix is ByteUtil.intToBytes of the decoded byte count.
                    byte[] dataSize = ByteUtil.intToBytes(cardData.length);
                    cardData = ByteUtil.concat(new byte[][]{dataSize, cardData});
                    encData = cardData;
                } catch (Exception e) {
                    // encData stays null and an empty response is sent
                }
                byte[] key;

                // Encryption needs the peer key from an earlier write; without it the response
                // stays empty.
                if (encData != null && advertisementData.scanData != null) {
                    advertisementData.keyPair = CryptoHelper.getInstance().generateKeyPair();
                    encData = encryptCommand(ApiConstants.codeTen, encData, advertisementData);
                    key = advertisementData.getPrivateKey();
                    String message = "mP" + ByteUtil.bytesToHex(key);

                    if (encData != null && key != null) response = ByteUtil.concat(new byte[][]{key, encData});
                }
            } else if (type.equals("a0") && records.length >= 3) {

                LinkedTreeMap advDataRecord = (LinkedTreeMap)records[2].get("cardData");

                int length = StringUtils.toInt(advDataRecord.get("cardDataLen"));


                String cardData = StringUtils.toStringValue(advDataRecord.get("cardData"));

                String signature = StringUtils.toStringValue(advDataRecord.get("signature"));

                StringUtils.toStringValue(advDataRecord.get("ecdhCurve"));

                try {
                    // Only the low 8 bits of the length survive the cast, so 300 becomes 44.
                    byte[] lengthV = {(byte)length};
                    byte[] cardDataV = StringUtils.decodeBase(cardData, 44);
                    byte[] signatureV = Base64.decode(signature, 0);

                    byte[] signatureV2 = new byte[0];
                    // From a signature of at least 46 bytes, takes the 20 bytes ending at
                    // signatureV[3] + 4, then the last 20 bytes. With signatureV[3] = 32, off is
                    // 36, so bytes 16–35 are joined with the final 20 to give 40 bytes. Shorter
                    // signatures add nothing.
                    if (signatureV.length >= 46) {
                        int off = signatureV[3] + 4;
                        signatureV2 = ByteUtil.concat(new byte[][]{
                                        Arrays.copyOfRange(signatureV, off - 20, off),
                                        Arrays.copyOfRange(signatureV, signatureV.length - 20,
                                                           signatureV.length)});
                    }

                    // The payload is one length byte, then the decoded card data, then 40 or 0
                    // signature bytes.
                    encData = ByteUtil.concat(lengthV, cardDataV, signatureV2);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                byte[] key;

                if (encData != null && advertisementData.scanData != null) {
                    advertisementData.keyPair = CryptoHelper.getInstance().generateKeyPair();
                    encData = encryptCommand(ApiConstants.codeFive, encData, advertisementData);
                    key = advertisementData.getPrivateKey();
                    String message = "mP" + ByteUtil.bytesToHex(key);

                    if (encData != null && key != null) response = ByteUtil.concat(new byte[][]{key, encData});
                }

            }
            // Sent even when no branch built a payload, in which case the response is empty.
            BleGattServer.getInstance().sendReadResponse(advertisementData, response);
        } catch (Exception e) {
            // no response is sent on failure
        }
    }

    /**
     * Creates the shared instance on the first call and returns that same instance on later calls.
     */
    public static ApbRegisterHandler getInstance() {
        if (instance == null) {
            instance = new ApbRegisterHandler();
        }
        return instance;
    }
}
