/*
 * Holds one card's fields as named strings and serializes them into a tag-length-value byte
 * packet. The fields come either from a parsed JSON map (first constructor) or from eight separate
 * strings that are RSA-encrypted, decrypted or kept as given (restore constructor). Both
 * constructors derive CARD_ENCRYPTION_TYPE from the signature's length. buildPacket runs
 * encodeField over eight fields in a fixed order and stores the result in the static packet, which
 * all instances share. getCheckValue cuts two slices from the decoded signature, sized by
 * CARD_ENCRYPTION_TYPE.
 */
package app.card.packet2;

import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;

import com.google.gson.internal.LinkedTreeMap;
import app.card.packet.CryptoHelper;
import packet.CardData;
import app.card.packet.StringUtils;
import app.util.ByteUtil;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class CardPacket {
	public String tag = CardPacket.class.getSimpleName();
	/**
	 * Keyed by the names in fieldIds, plus CARD_ENCRYPTION_TYPE, and CARD_TYPE when built from a
	 * map.
	 */
	public final Map<String, String> fields;
	/**
	 * One-byte tag per encodable field; CARD_ENCRYPTION_TYPE and CARD_TYPE have no tag, so
	 * encodeField must only be given keys listed here.
	 */
	public final Map<String, Integer> fieldIds = new HashMap<String, Integer>() {{
		put("CARD_DATA", 0x01);			//카드번호
		put("START_DATE_EPOCH", 0x02);	//사용시작일
		put("END_DATE_EPOCH", 0x03);	//사용종료일
		put("REFRESH", 0x04);
		put("FORMAT_CODE", 0x05);		//Format Code
		put("SIGNATURE", 0x06);			//서명 데이터
		put("CARD_DATA_BIT", 0x07);
		put("CARD_ENCODING_TYPE", 0x08);
	}};
	/**
	 * Static, so each buildPacket call on any instance overwrites the value seen by all of them.
	 */
	public static byte[] packet;

	/**
	 * Stays null when cardData has no usable tomInfo entry.
	 */
	public CardData tomInfo = null;

	//
	// packet builder
	//
	public CardPacket(HashMap<String, Object> cardObj) {
		// cardObj must hold "cardData" as a Gson LinkedTreeMap; every field below is read from it.
		LinkedTreeMap cdObj = (LinkedTreeMap) cardObj.get("cardData");
		String cardTypeNew = StringUtils.asString(cardObj.get("cardType"));

		fields = new HashMap<String, String>() {{
			put("CARD_DATA", StringUtils.asString(cdObj.get("cardNumber")));
			put("START_DATE_EPOCH", StringUtils.numberToString(cdObj.get("startDate")));
			put("END_DATE_EPOCH", StringUtils.numberToString(cdObj.get("endDate")));
			put("REFRESH", StringUtils.numberToString(cdObj.get("refresh")));
			put("FORMAT_CODE", StringUtils.asString(cdObj.get("formatCode")));
			put("SIGNATURE", StringUtils.asString(cdObj.get("signature")));
			put("CARD_DATA_BIT", StringUtils.numberToString(cdObj.get("cardNumberBit")));
			put("CARD_ENCODING_TYPE", StringUtils.asString(cdObj.get("encType")));
		}};
		// The signature must be present as a String, since length() is called on it; a
		// 60-character signature gives "1", a 90-character one gives "0".
		fields.put("CARD_ENCRYPTION_TYPE", (((String)(cdObj.get("signature"))).length() < 70) ? "1" : "0");
		// An empty cardType falls back to "0".
		if (!cardTypeNew.equals("")) {
			fields.put("CARD_TYPE", cardTypeNew);
		}else{
			fields.put("CARD_TYPE", "0");
		}

		// tomInfo is optional, so a failed conversion is only logged.
		try {
			tomInfo = new CardData((LinkedTreeMap) (cdObj.get("tomInfo")));
		} catch (Exception e) {
			Log.w(tag, "Not Exists tom info " + e);
		}
	}

	//
	// packet restor builder
	// restoreMode 101: encrypt each value, 102: decrypt each value, otherwise store as given
	//
	public CardPacket (String cdata, String sdate, String edate, String refresh, String cardData, String encType, String formatCode, String signature, int restoreMode) {
		// If a step throws inside either crypto branch, the fields put before it stay and the rest
		// are absent; encodeField then emits nothing for the absent ones.
		fields = restoreMode == 101 ? new HashMap<String, String>() {{
			try {
				put("CARD_DATA", Base64.encodeToString(CryptoHelper.rsaEncrypt(cdata), Base64.DEFAULT));
				put("START_DATE_EPOCH", Base64.encodeToString(CryptoHelper.rsaEncrypt(sdate), Base64.DEFAULT));
				put("END_DATE_EPOCH", Base64.encodeToString(CryptoHelper.rsaEncrypt(edate), Base64.DEFAULT));
				put("REFRESH", Base64.encodeToString(CryptoHelper.rsaEncrypt(refresh), Base64.DEFAULT));
				put("FORMAT_CODE", Base64.encodeToString(CryptoHelper.rsaEncrypt(formatCode), Base64.DEFAULT));
				put("SIGNATURE", Base64.encodeToString(CryptoHelper.rsaEncrypt(signature), Base64.DEFAULT));
				put("CARD_DATA_BIT", Base64.encodeToString(CryptoHelper.rsaEncrypt(cardData), Base64.DEFAULT));
				put("CARD_ENCODING_TYPE", Base64.encodeToString(CryptoHelper.rsaEncrypt(encType), Base64.DEFAULT));
			} catch (Exception e) {
				e.printStackTrace();
				Log.w(tag, "AcCard: " + e);
			}
		}} : restoreMode == 102 ? new HashMap<String, String>() {{
			try {
				put("CARD_DATA", CryptoHelper.rsaDecrypt(Base64.decode(cdata.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT)));
				put("START_DATE_EPOCH", CryptoHelper.rsaDecrypt(Base64.decode(sdate.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT)));
				put("END_DATE_EPOCH", CryptoHelper.rsaDecrypt(Base64.decode(edate.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT)));
				put("REFRESH", CryptoHelper.rsaDecrypt(Base64.decode(refresh.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT)));
				put("FORMAT_CODE", CryptoHelper.rsaDecrypt(Base64.decode(formatCode.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT)));
				put("SIGNATURE", CryptoHelper.rsaDecrypt(Base64.decode(signature.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT)));
				put("CARD_DATA_BIT", CryptoHelper.rsaDecrypt(Base64.decode(cardData.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT)));
				put("CARD_ENCODING_TYPE", CryptoHelper.rsaDecrypt(Base64.decode(encType.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT)));
			} catch (Exception e) {
				e.printStackTrace();
				Log.w(tag, "AcCard: " + e);
			}
		}} : new HashMap<String, String>() {{
			put("CARD_DATA", cdata);
			put("START_DATE_EPOCH", sdate);
			put("END_DATE_EPOCH", edate);
			put("REFRESH", refresh);
			put("FORMAT_CODE", formatCode);
			put("SIGNATURE", signature);
			put("CARD_DATA_BIT", cardData);
			put("CARD_ENCODING_TYPE", encType);
		}};
		// In mode 101 this measures the Base64 ciphertext, not the plain signature; no CARD_TYPE
		// is set on this path.
		String restoredSig = fields.get("SIGNATURE");
		if (restoredSig != null) {
			fields.put("CARD_ENCRYPTION_TYPE", (restoredSig.length() < 70) ? "1" : "0");
		}
		// debug text, built but not logged
		String restoreInfo = "restore type2:"+"CARD_DATA" + ", len , data : " + cdata + ", size : "+fields.size();
	}

	/**
	 * Returns an empty string when encryption fails.
	 */
	public String getEncryptedField(String fieldId) {
		String fieldValue = "";
		try {
			fieldValue = Base64.encodeToString(CryptoHelper.rsaEncrypt(fields.get(fieldId)), Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
			Log.w(tag, "getEncryptedCardData: " + e);
		}
		return fieldValue;
	}

	public byte[] buildPacket() {
		// Field order here fixes the wire layout; empty or missing fields contribute no bytes.
		packet = ByteUtil.concat(encodeField("CARD_DATA"), encodeField("START_DATE_EPOCH"), encodeField("END_DATE_EPOCH"), encodeField("REFRESH"),
				encodeField("CARD_DATA_BIT"), encodeField("CARD_ENCODING_TYPE"), encodeField("FORMAT_CODE"), encodeField("SIGNATURE"));
		return packet;
	}

	/**
	 * Produces tag, length, value; e.g. CARD_DATA "1234" gives 01 00 04 31 32 33 34, REFRESH "60"
	 * gives 04 02 36 30.
	 */
	public final byte[] encodeField(String field) {
		byte[] packet = new byte[0];
		// Empty fields, a missing value or an empty value all yield a zero-length array.
		if (fields==null || fields.size()<=0) return packet;

		String value = fields.get(field);
		if (value == null) return packet;
		if (value.length() <= 0) return packet;

		long tstart = SystemClock.elapsedRealtime();

		// Length counts characters, while the value is written as bytes in the platform charset.
		Integer length = value.length();
		// The identity check matches the "CARD_DATA" literal passed by buildPacket, giving it a
		// two-byte length; other fields get one byte, so a length of 300 is written as 0x2C.
		packet = ByteUtil.concat(
				(fieldIds != null && fieldIds.size() > 0) ? ByteUtil.hexToBytes(StringUtils.format("%02X", Integer.valueOf(fieldIds.get(field).intValue() & 0xFF))) : new byte[0],   //tag
				(field == "CARD_DATA") ? ByteUtil.hexToBytes(StringUtils.format("%04X", Integer.valueOf(length.intValue() & 0xFFFF))) : ByteUtil.hexToBytes(StringUtils.format("%02X", Integer.valueOf(length.intValue() & 0xFF))),   //length
				value.getBytes()                                                                            //value
		);

		long tend = SystemClock.elapsedRealtime();
		// debug text, built but not logged
		String delayInfo = field +"-packet delay "+(tend-tstart)+" :: "+fields.get(field) + " - " + value;
		return packet;
	}

	public byte[] getCheckValue() {
		byte[] chksum = null;
		byte[] packetV = null;
		String encType = fields.get("CARD_ENCRYPTION_TYPE");
		String signature = fields.get("SIGNATURE");
		// Type "1" takes 20-byte slices; any other value, including a missing one, takes 32-byte
		// slices.
		if ("1".equals(encType)) {
			packetV = android.util.Base64.decode(signature, android.util.Base64.DEFAULT);
			if (packetV.length >= 46) {
				// Byte 3 is read as a signed length; with packetV[3] = 32, tlen is 36, so the
				// 32-byte branch copies bytes 4 to 35 plus the last 32 bytes.
				int tlen = 4 + packetV[3];
				int packetL = packetV.length;
				chksum = ByteUtil.concat(Arrays.copyOfRange(packetV, tlen-20, tlen), Arrays.copyOfRange(packetV, packetL-20, packetL));
			}
		}else {
			packetV = android.util.Base64.decode(signature, android.util.Base64.DEFAULT);
			// Shorter signatures leave chksum null.
			if (packetV.length >= 70) {
				int tlen = 4+packetV[3];
				int packetL = packetV.length;
				chksum = ByteUtil.concat(Arrays.copyOfRange(packetV, tlen-32, tlen), Arrays.copyOfRange(packetV, packetL-32, packetL));
			}
		}
		return chksum;
	}

	@Override
	public String toString() {
		// An empty or null field map prints as an empty string.
		if (fields==null || fields.size()<=0) return "";
		String info =
				"[" + fields.size() + "]#" +
						fields.get("CARD_DATA") + ", " +
						"time : " + fields.get("START_DATE_EPOCH");
		return info;
	}
}
