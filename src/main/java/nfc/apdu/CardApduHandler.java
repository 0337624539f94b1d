/*
 * Answers command APDUs from a reader, acting as the card side of an NFC exchange: processApdu
 * matches the first four bytes of each command against commandTable and dispatches to a branch
 * that returns data followed by a two-byte status word, or null. The session state lives in static
 * fields that later commands depend on. SELECT clears the session. GET CHALLENGE, the RSA key
 * upload or the ECC command then supplies key material, and SEND DATA or GET CREDENTIAL DATA
 * streams an encrypted packet in chunks of at most 128 bytes. Template enrollment reassembles
 * chunked uploads, decrypts them with the IV kept from the credential packet, and stores them
 * through saveTemplate/loadTemplate under login-id/type/card-id keys.
 */
package nfc.apdu;

import android.content.SharedPreferences;
import android.os.SystemClock;

import app.util.ByteUtil;
import app.card.ApiConstants;
import app.card.CardGuard;
import app.card.CardRepository;
import app.card.CardStore;
import app.card.EnvConfig;
import app.logupload.AppLogger;
import packet.Packet;
import app.card.packet2.CardPacket;
import app.card.packet2.Device;
import app.card.packet.AccessCardChecker;
import app.card.packet.CardPacketBuilder;
import app.card.packet.CryptoHelper;
import app.card.packet.DeviceModelList;
import app.card.packet.EventLog;
import app.card.packet.FileLogger;
import app.card.packet.StringUtils;
import app.util.LogUtil;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.belrevo.android.libsupremaac.nfc.AcNFCService;
import com.belrevo.android.libsupremaac.rest.RestApiRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Holds one instance per NFC service callback, but its static fields are shared by all instances,
 * so a session is effectively global.
 */
public class CardApduHandler {
	// APDU 명령 테이블 관련 필드
    public static final byte[][] commandTable = { 
    		// 00 a4 04 00
        { 0x00, (byte) 0xA4, (byte) 0x04, (byte) 0x00},
        // 00 84 00 00
        { 0x00, (byte) 0x84, (byte) 0x00, (byte) 0x00},
        // 00 82 00 00
        { 0x00, (byte) 0x82, (byte) 0x00, (byte) 0x00},
        // 00 da 11 00
        { 0x00, (byte) 0xDA, (byte) 0x11, (byte) 0x00},
        // 00 da 11 01
        { 0x00, (byte) 0xDA, (byte) 0x11, (byte) 0x01},
        // 00 ca 12 00
        { 0x00, (byte) 0xCA, (byte) 0x12, (byte) 0x00},
        // 00 da 13 00
        { 0x00, (byte) 0xDA, (byte) 0x13, (byte) 0x00},
        // 00 da 14 00
        { 0x00, (byte) 0xDA, (byte) 0x14, (byte) 0x00},
        // 00 da 14 01
        { 0x00, (byte) 0xDA, (byte) 0x14, (byte) 0x01},
        // 00 da 14 02
        { 0x00, (byte) 0xDA, (byte) 0x14, (byte) 0x02},
        // 00 ca 21 00
        { 0x00, (byte) 0xCA, (byte) 0x21, (byte) 0x00},
        // 00 da 22 00
        { 0x00, (byte) 0xDA, (byte) 0x22, (byte) 0x00}
	};
	 
	/**
	 * Each constant is a row index into commandTable, so the order here must follow the table
	 * rows. For example cmdRsaPk is 3, which selects 00 DA 11 00; cmdSendData is 5 (00 CA 12 00);
	 * cmdEnrollTemplate is 11 (00 DA 22 00).
	 */
	public static final Integer cmdSelectFile = 0;      // Select File Cmd
	public static final Integer cmdGetChallenge = cmdSelectFile + 1;  // Challenge
	public static final Integer cmdAuthenticate = cmdGetChallenge + 1;// Authenticate
	public static final Integer cmdRsaPk = cmdAuthenticate + 1;       // RSA PublicKey
	public static final Integer cmdEcc = cmdRsaPk + 1;                // ECC
	public static final Integer cmdSendData = cmdEcc + 1;             // Mobile credential data
	public static final Integer cmdDeviceInfo = cmdSendData + 1;      // Device Info
	public static final Integer cmdSerial = cmdDeviceInfo + 1;        // Serial Number
	public static final Integer cmdDeviceType = cmdSerial + 1;         // Device Type
	public static final Integer cmdElevatorType = cmdDeviceType + 1;       // Elevator device type
	public static final Integer cmdGetCredentialData = cmdElevatorType + 1;       // Credential data
	public static final Integer cmdEnrollTemplate = cmdGetCredentialData + 1;	// Template enroll

	// 레거시 카드 여부
	public static Boolean legacyCard = false;

	/**
	 * Filled from the device-info command, cleared on SELECT, and walked by buildEncryptedPacket
	 * to decide which records go into the credential packet.
	 */
	public static ArrayList<Packet> templates = new ArrayList<Packet>();
	// 템플릿 메시지 키
	public static byte[] templateKey = null;

	/**
	 * Per-kind tallies of the records added in buildEncryptedPacket. Their byte sum goes into the
	 * packet header, wrapping at 256, and the five bytes themselves are appended after the card
	 * type data. SELECT replaces the array with zeros.
	 */
	public static byte[] counters = {0,0,0,0,0};


	// Challenge 데이터
	public static byte[] challenge;
	/**
	 * Set only by the ECC command. While it is non-null and pkBuffer is null, SEND DATA streams
	 * eccResult.
	 */
	public static byte[] eccInput;
	// 수신된 PK 데이터
	public static byte[] pkBuffer;
	/**
	 * Complete ECC response packet, streamed from offset in 128-byte chunks by SEND DATA.
	 */
	public static byte[] eccResult;
	/**
	 * Reassembly buffer for enrollment chunks, sized to enrollTotal on the first chunk and dropped
	 * when an enrollment ends or is discarded.
	 */
	public static byte[] enrollBuffer;
	/**
	 * IV of the last packet encrypted by buildEncryptedPacket. enrollTemplate decrypts uploads
	 * with it, so enrollment needs a credential packet built earlier in the same session, because
	 * reset clears it.
	 */
	public static byte[] sessionIv;
	/**
	 * Lc of the latest RSA key chunk; the field below is the count of trailing bytes on the first
	 * chunk, which carry the total length.
	 */
	public static int rsaChunkLength = 0;
	public static int rsaRemaining = 0;
	/**
	 * Shared by the inbound RSA key upload and every outbound stream. An outbound build sets
	 * offset to 0 and totalLength to the packet size, replacing the values the key upload left
	 * behind.
	 */
	public static int totalLength = 0;
	public static int offset = 0;
	/**
	 * Size of the chunk just sent, 128 except for the final remainder.
	 */
	public static int chunkSize = 128;
	// 템플릿 전송 상태 관리
	public static int enrollTotal = 0;
	/**
	 * Bytes of the enrollment upload received so far, out of enrollTotal.
	 */
	public static int enrollOffset = 0;

	/**
	 * Decimal string from the serial command. An empty value or "0" suppresses the final listener
	 * notification, and "0" aborts SEND DATA for card type "2".
	 */
	public static String serialNumber = "";
	/**
	 * Hex text of the two device-type bytes, passed along when the card timestamp is reported.
	 */
	public static String deviceType = "";
	/**
	 * Set by the elevator-type command when its first data byte equals ApiConstants.codeMinus21.
	 */
	public static boolean isElevator = false;

	// 엘리베이터용 응답 캐시
	public static byte[] cachedResponse = null;

	// APDU 응답 상태 코드
	public static final byte[] STATUS_CONTINUE = {(byte) 0x63, (byte) 0xF1};
	/**
	 * STATUS_PART ends every outbound chunk that has more to follow. STATUS_CONTINUE asks the
	 * reader for the next inbound chunk, and STATUS_OK ends a final chunk or a plain reply.
	 */
	public static final byte[] STATUS_PART = {(byte) 0x62, (byte) 0xF1};
	public static final byte[] STATUS_OK = {(byte) 0x90, 0x00};
	/**
	 * Cached encrypted outbound packet. While it is non-null, later calls stream it instead of
	 * rebuilding it; reset clears it.
	 */
	public static byte[] packetData = null;
	/**
	 * Last non-null listener passed to processApdu, used for error codes and the enrollment
	 * result.
	 */
	public SupremaAc.NfcStateAdapter callback;
	// 장치 정보 데이터
	public byte[] statusBuffer = new byte[1];
	// 카드 가드 리스너
	public ApduListener listener = null;
	// NFC 서비스 콜백
	public AcNFCService.NfcCallback service;

	/**
	 * 내부 클래스: ApduListener
 *
	 * 카드 가드 리스너
	 */
	public class ApduListener implements CardGuard.GuardListener {
		/**
		 * Owning handler, reset when the guard is released.
		 */
		public CardApduHandler parent = null;

		public ApduListener(CardApduHandler p) {
			parent = p;
		}

		/**
		 * Runs when the card guard starts and flags the connection as established in the service
		 * attributes.
		 */
		@Override
		public void onStarted() {
			AcNFCService.getInstance().attributes.put("NFC_CONNECTED", 1);
			getTag();
		}

		/**
		 * A guard release ends the session, so all chunk and buffer state is cleared here.
		 */
		@Override
		public void onReleased() {
			getTag();
			parent.reset();
		}
	};

	/**
	 * 생성자 - APDU 핸들러 초기화
	 *
	 * @param service NFC 콜백 인터페이스
	 */
	public CardApduHandler(AcNFCService.NfcCallback service) {
		// Registers as the guard's secondary listener, so every guard release resets this
		// handler's session state.
		this.service = service;

		// 리스너 초기화 및 등록
		this.listener = new ApduListener(this);
		CardGuard.getInstance().setSecondaryListener(this.listener);
	}

	/**
	 * Static entry point that resets the given handler's session.
	 */
	public static void resetHandler(CardApduHandler handler) {
		handler.reset();
	}

	public static SupremaAc.NfcStateAdapter getCallback(CardApduHandler handler) {
		return handler.callback;
	}

	/**
	 * 세션 상태 초기화
	 */
	public final void reset() {
		// Clears only the transfer state: the counters, buffers, IV and cached packet. challenge,
		// eccInput, eccResult, templates, counters and serialNumber survive it; the SELECT branch
		// or the key commands clear them.
		rsaChunkLength = 0;
		rsaRemaining = 0;
		totalLength = 0;
		enrollTotal = 0;
		enrollOffset = 0;
		offset = 0;
		chunkSize = 128;

		pkBuffer = null;
		enrollBuffer = null;
		sessionIv = null;
		packetData = null;

		if (statusBuffer != null && statusBuffer.length > 0){
			statusBuffer[0] = 0;
		}
	}

	/**
	 * 로그 태그 반환
	 */
	public static String getTag() {
		return "a";
	}

	/**
	 * 템플릿 저장
	 *
	 * @param templateType 템플릿 유형
	 * @param cardId 카드 ID
	 * @param data 템플릿 데이터
	 * @return 저장 성공 여부
	 */
	public final boolean saveTemplate(int templateType, int cardId, byte[] data) {
		// Converts the bytes to a string with StringUtils.encode, encrypts that, Base64-encodes
		// the result and stores it under "<loginId>_<type>_<cardId>". For example, type 4 and card
		// 1234 give the key suffix "_4_1234". Any exception yields false.
		boolean success = false;

		try {
			byte[] encrypted = CryptoHelper.encryptString(StringUtils.encode(data));
			String encoded = android.util.Base64.encodeToString(encrypted,android.util.Base64.DEFAULT);
			String key = SupremaAc.getInstance().getLoginId() + "_" + templateType + "_" + cardId;
			success = CardStore.getInstance().saveCardTemplate( key, encoded);
		} catch (Exception e) {
			// 저장 실패 시 false 반환
		}

		return success;
	}

	/**
	 * 템플릿 로드
	 *
	 * @param templateType 템플릿 유형
	 * @param cardId 카드 ID
	 * @return 로드된 템플릿 데이터
	 */
	public final byte[] loadTemplate(int templateType, int cardId) {
		// Reverses saveTemplate for the same key. A missing entry or any decode or decrypt failure
		// returns an empty array, which callers treat as "no template".
		byte[] data = new byte[0];

		try {
			String key = SupremaAc.getInstance().getLoginId() + "_" + templateType + "_" +cardId;
			String storedValue = CardStore.getInstance().getCardTemplate(key);
			String decrypted = CryptoHelper.decryptToString(android.util.Base64.decode(storedValue,android.util.Base64.DEFAULT));
			data = ByteUtil.unwrap(decrypted);
		} catch (Exception e) {
			// 로드 실패 시 빈 배열 반환
		}
		return data;
	}

	/**
	 * 템플릿 존재 여부 확인
	 *
	 * @param templateType 템플릿 유형
	 * @param cardId 카드 ID
	 * @return 템플릿 존재 여부
	 */
	public final boolean hasTemplate(int templateType, int cardId) {
		// Tests only for a preference key, without decrypting. A null preferences object or a
		// lookup exception gives false.
		String key = SupremaAc.getInstance().getLoginId() + "_" + templateType + "_" +cardId;
		SharedPreferences preferences = CardStore.getInstance().prefs;
		boolean exists = false;
		if (preferences != null) {
			try {
				exists = preferences.contains("SUPREMA_CARD_TEMPLATE" + key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return exists;
	}

	// 카드 정보와 템플릿을 묶어 암호화한 뒤 최대 128바이트씩 전송
	public final byte[] buildEncryptedPacket(CardPacket packet, byte[] result, byte[] encryptKey){
		// The first call while no guard is active starts the guard and builds packetData if none
		// is cached. Every call then returns the next slice from offset. A null packet returns
		// null, and a finished stream returns only STATUS_OK.
		if (packet == null) {
			return null;
		}
		if (!CardGuard.guarding) {
			CardGuard.getInstance().startGuard();
			// A cached packet from an earlier call in this session is reused unchanged, so the
			// chunk offsets stay valid across retries.
			if( packetData == null) {
				byte[] key1 = new byte[]{0x00};

				byte[] tomData = packet.buildPacket();
				if (EnvConfig.isDev){
					EventLog.getInstance().addEntry("NFC_DATA_BUILD" + " : CONFIGURE_PACKET_DATA");
				}

				byte[] key478 = new byte[0];
				byte[] keybc = new byte[0];
				// Without tomInfo, the packet is one record: codeOneC, the fixed bytes 0,0,0,1,
				// the length of tomData, a zero byte, and tomData itself.
				if (packet.tomInfo == null && tomData != null) {
					byte[] keybaldata = new byte[]{0, 0, 0, 1};
					byte[] datalen = StringUtils.lengthBytes(tomData.length);
					key478 = ByteUtil.concat(ApiConstants.codeOneC, keybaldata, datalen, key1, tomData);
					counters[0]++;
				} else {
					// With tomInfo, each parsed template adds a record by its type. A codeTwoC
					// entry sets the main record, and the last one wins. A codeThreeC entry
					// appends the PIN record when tomInfo has a PIN. Any other type appends the
					// stored template for that type and card id, if one exists. An exception skips
					// only that entry.
					for (Packet template : templates) {
						try {
							int type = template.packetType;
							byte[] keyvalue = new byte[]{(byte) type};
							if (ApiConstants.codeTwoC[0] == type) {
								if (tomData != null) {
									byte[] key2 = new byte[]{0};
									byte[] keybald2 = new byte[]{0, 0, 0, 1};
									byte[] dataLen = StringUtils.lengthBytes(tomData.length);
									key478 = ByteUtil.concat(ApiConstants.codeTwoC, keybald2, dataLen, key2, tomData);
									counters[1]++;
								}
							}else if (ApiConstants.codeThreeC[0] == type){
								byte[] key3 = new byte[]{0};
								byte[] keybald3 = new byte[]{0, 0, 0, 1};


								if( packet.tomInfo != null && packet.tomInfo.hasPin() ){
									counters[2]++;
									byte[] pinData = packet.tomInfo.decodePin();
									byte[] dataLen3 = StringUtils.lengthBytes(pinData.length);
									byte[] pinfinal = ByteUtil.concat(ApiConstants.codeThreeC, keybald3, dataLen3, key3, pinData);
									keybc = ByteUtil.concat(keybc, pinfinal);
								}
							}else{
								byte[] key4 = new byte[]{0};
								byte[] credentialData = template.getPayload();
								byte[] data = loadTemplate(type, StringUtils.bytesToInt(credentialData));
								if (data != null && data.length > 0) {
									if (Arrays.equals(keyvalue, ApiConstants.codeFourC)) {
										counters[3]++;
									} else if (Arrays.equals(keyvalue, ApiConstants.codeFiveC)) {
										counters[4]++;
									}
									byte[] keybald4 = StringUtils.lengthBytes(data.length);
									keybc = ByteUtil.concat(keybc, keyvalue, credentialData, keybald4, key4, data);
								}
							}
						} catch (Exception e) {}
					}
				}

				// The main record comes first and the appended records follow; dual cards also get
				// access info at the end.
				byte[] fullData = ByteUtil.concat(key478, keybc);
				if (packet.tomInfo != null && packet.tomInfo.isDualCard()){
					byte[] accessData = packet.tomInfo.buildAccessInfo();
					fullData = ByteUtil.concat(fullData, accessData);
				}

				// Header: hash of fullData, templateKey (or 0,0,0,1 when the device sent none),
				// one byte holding the sum of the counters, and the length fullData.length + 22.
				// For example, a 100-byte fullData gives a length field encoding 122.
				byte[] expandkey = ByteUtil.concat(StringUtils.hash(fullData),
						(templateKey == null) ? new byte[]{0, 0, 0, 1} : templateKey,
						new byte[]{((byte) (counters[0] + counters[1] + counters[2] + counters[3] + counters[4]))},
						StringUtils.lengthBytes(fullData.length + 22));
				// Six zero bytes stand in for the card type data when tomInfo is null, so the
				// header length does not change.
				byte[] expanddata = ByteUtil.concat(
						expandkey,
						((packet.tomInfo != null) ? packet.tomInfo.buildCardTypeData() : new byte[]{0, 0, 0, 0, 0, 0}),
						counters);
				// Plaintext layout: hash(expanddata), then expanddata, then fullData.
				byte[] tenrichedData = ByteUtil.concat(StringUtils.hash(expanddata), expanddata, fullData);

				// encryptKey is the pkBuffer uploaded through the RSA command. The IV is kept
				// because enrollTemplate needs it later.
				CryptoHelper.EncryptedPayload encryptedData = CryptoHelper.buildPayload(Integer.valueOf(1), encryptKey, tenrichedData);
				if (EnvConfig.isDev){
					EventLog.getInstance().addEntry("NFC_DATA_BUILD" + " : ENCRYPT_PACKET_DATA");
				}
				// Response body is the encoded shares followed by the ciphertext. If encryption
				// fails or tomData is null, packetData is left null and nothing new is streamed.
				if (encryptedData != null && tomData != null) {
					packetData = new byte[encryptedData.encodedShares.length + encryptedData.encryptedData.length];
					sessionIv = new byte[encryptedData.iv.length];
					System.arraycopy(encryptedData.iv, 0, sessionIv, 0, encryptedData.iv.length);
					System.arraycopy(encryptedData.encodedShares, 0, packetData, 0, encryptedData.encodedShares.length);
					System.arraycopy(encryptedData.encryptedData, 0, packetData, encryptedData.encodedShares.length, encryptedData.encryptedData.length);
					if (EnvConfig.isDev){
						EventLog.getInstance().addEntry("NFC_DATA_BUILD" + " : CONCAT_PACKET_DATA");
					}
					offset = 0;
					totalLength = packetData.length;

					LogUtil.dumpWithPrefix(packetData, LogUtil.begin("len : ").append(totalLength).append(">> card data (origin)"));
				} else {
					packetData = null;
				}
			}else{
				if (EnvConfig.isDev){
					EventLog.getInstance().addEntry("NFC_DATA_BUILD" + " : USE CACHED DATA");
				}
			}
		}

		// Example with totalLength 300: the first call sends bytes 0–127 plus 62F1, the next
		// 128–255 plus 62F1, and the third sends the last 44 bytes plus 9000. Calls after that
		// return only 9000.
		if( offset < totalLength ){
			DeviceModelList.isSupportedDevice();
			chunkSize =  (offset + 128 < totalLength) ? 128 : (totalLength - offset);

			byte[] partData = new byte[chunkSize];

			System.arraycopy(packetData, offset, partData, 0, chunkSize);
			offset += chunkSize;
			LogUtil.begin(" next process. process len ").append(offset).toString();
			if( offset < totalLength ) {
				LogUtil.dumpWithPrefix(partData, LogUtil.begin("card data (##### PART #####) : "));
				return ByteUtil.concat(partData, STATUS_PART);
			}else{
				LogUtil.begin("length: ").append(ByteUtil.concat(packetData, result).length).toString();
				// 데이터의 끝에 도달
				LogUtil.dumpWithPrefix(partData, new StringBuilder().append("card data (##### END[SUCCESS] #####) : "));
				return ByteUtil.concat(partData, STATUS_OK);
			}
		}

		return STATUS_OK;
	}

	/**
	 * APDU 명령 처리 핵심 메서드
 *
	 * @param packet CardPacket 객체 (카드 정보)
	 * @param aid 수신된 APDU 명령
	 * @param listener 상태 콜백
	 * @return 응답 APDU 바이트 배열
	 */
	public byte[] processApdu(CardPacket packet, byte[] aid, SupremaAc.NfcStateAdapter listener) {
		// Null does not overwrite an earlier callback, so errors still reach the last listener
		// supplied.
		if (listener !=null){
			this.callback =  listener;
		}

		// Default reply for commands that only store state, such as serial, device type, GET
		// CHALLENGE and any unmatched header.
		byte[] result = new byte[] { (byte) 0x90, 0x00 };

		int apduHeaderLength = 4;
		if (aid != null) {
			LogUtil.dumpWithPrefix(aid, LogUtil.begin("process  : "));
		}

		// Until the library reports authentication, every command gets a bare 9000 and no session
		// state changes.
		if ( !SupremaAc.getInstance().isAuthenticated()){
			return result;
		}

		// APDU 헤더 추출
		byte[] header = new byte[apduHeaderLength];

		// aid must be non-null and at least four bytes, or arraycopy throws before any branch
		// runs.
		System.arraycopy(aid, 0, header, 0, header.length);

		// 명령 유형 판별 및 처리
		if (Arrays.equals(header, commandTable[cmdSelectFile])) {
			// A SELECT while the guard is active returns null and leaves the running session
			// untouched.
			if (CardGuard.getInstance().guarding) {
				return null;
			}

			// 진동 방지 시간이 지났으면 마지막 처리 시각 갱신
			if (service != null) {
				// Debounce: lastActivityTime moves only when the time since the last activity
				// exceeds the stored guard time, which defaults to 0, or when no activity was
				// recorded. Example: last 10,000 ms, now 12,500 ms, guard 3,000 → a gap of 2,500
				// is not above 3,000, so the time stays. The cast requires service to be an
				// NfcCallbackImpl.
				AcNFCService.NfcCallbackImpl serviceCallback = (AcNFCService.NfcCallbackImpl) service;
				if (serviceCallback.getService().lastActivityTime != 0L) {
					long nowTick = SystemClock.elapsedRealtime();
					AcNFCService nfcService = serviceCallback.getService();
					long diffTime = nowTick - nfcService.lastActivityTime;
					long recordStartTick = 0L;
					SharedPreferences preferences = nfcService.preferences.prefs;
					if (preferences != null) {
						try {
							recordStartTick = preferences.getLong("SUPREMA_VIBRATION_GUARD_TIME_AT_CERTIFICATION", 0L);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (diffTime > recordStartTick) {
						serviceCallback.getService().lastActivityTime = SystemClock.elapsedRealtime();
					}
				} else {
					serviceCallback.getService().lastActivityTime = SystemClock.elapsedRealtime();
				}
			}
			// Each SELECT starts a fresh attribute map with all progress and status flags at their
			// initial values.
			AcNFCService.getInstance().attributes = new HashMap<String, Integer>();
			AcNFCService.getInstance().attributes.put("NFC_CONNECTING", 1);
			AcNFCService.getInstance().attributes.put("NFC_CONNECTED", 0);
			AcNFCService.getInstance().attributes.put("NFC_SEND_DATA", 0);
			AcNFCService.getInstance().attributes.put("ACCESS_LEVEL_STATUS", 0);
			AcNFCService.getInstance().attributes.put("ACCESS_LEVEL_STATUS2", 0);
			// 카드 전송이 완료되었는지 여부
			AcNFCService.getInstance().attributes.put("NFC_SUCCESS", 0);
			// SELECT begins a new session, so the device identity and all transfer state from the
			// previous reader are dropped.
			serialNumber = "";
			deviceType = "";
			reset();
			boolean isLegacy = false;
			// The bytes after the five-byte header are compared with ApiConstants.headerMarker,
			// and a match means the reader is not legacy. An aid shorter than five bytes makes
			// copyOfRange throw, which leaves isLegacy false, so legacyCard becomes true.
			try {
				isLegacy = Arrays.equals(Arrays.copyOfRange(aid, 5, aid.length), ApiConstants.headerMarker);
			}catch (Exception e){
				e.printStackTrace();
			}
			legacyCard = !isLegacy;
			// Templates and counters are rebuilt from this session's device-info command.
			templates.clear();
			counters = new byte[]{0,0,0,0,0};
			// 기본 SELECT FILE 처리

			LogUtil.begin("## 0xA4 - SelectFile  : ").append(ByteUtil.toHex(aid)).toString();

		} else if (Arrays.equals(header, commandTable[cmdGetChallenge])) {
			// 0x84 challenge data
			LogUtil.dumpWithPrefix(aid, LogUtil.begin("## 0x84 - GetChallenge - "));
			// aid[4] is the data length. It must fit within the bytes after the header; otherwise
			// the challenge is cleared and null returned. Example: Lc 8 in a 13-byte command
			// copies bytes 5–12.
			if (aid.length < 5) {
				challenge = null;
				return null;
			}
			int necessaryLength = ByteUtil.toInt(new byte[] { 0x00, 0x00, 0x00, aid[4]});
			if (necessaryLength < 0 || necessaryLength > aid.length - 5) {
				challenge = null;
				return null;
			}
			challenge = new byte[necessaryLength];
			System.arraycopy(aid, 5, challenge, 0, necessaryLength);
			// A fresh challenge drops other key material, so SEND DATA takes the challenge branch.
			eccInput = null;
			pkBuffer = null;
		} else if (Arrays.equals(header, commandTable[cmdAuthenticate])) {
			// 0x82 인증
			return buildSimplePacket(packet, result, challenge, Device.CHALLENGE);
		} else if (Arrays.equals(header, commandTable[cmdEcc])) {
			// Takes aid[4] & 0xFF bytes as ECC input, builds the full response packet at once and
			// rewinds the stream. A failure is logged and clears both ECC fields. The reply is
			// 9000 either way.
			try {
				eccInput = new byte[aid[4] & 0xFF];
				System.arraycopy(aid, 5, eccInput, 0, aid[4] & 0xFF);
				// This local variable shadows the static packetData, which the ECC path leaves
				// untouched.
				byte[] packetData = CardPacketBuilder.getInstance().buildAppPacket(packet, eccInput);
				offset = 0;
				totalLength = packetData.length;
				eccResult = null;
				eccResult = new byte[totalLength];
				System.arraycopy(packetData, 0, eccResult, 0, totalLength);
			} catch (Exception e) {
				FileLogger.logInfo("c.h.a.a.x.a", "parseECC Error " + e.getMessage());
				eccInput = null;
				eccResult = null;
			} finally {
				// Clearing challenge and pkBuffer makes SEND DATA choose the ECC branch next.
				challenge = null;
				pkBuffer = null;
			}
			return STATUS_OK;
		} else if (Arrays.equals(header, commandTable[cmdRsaPk])) {
			// Each key chunk carries Lc bytes of key after the header. On the first chunk, the
			// bytes after those carry the total key length. Example: a first command of 5+128+2
			// bytes reads its total from the last two bytes.
			if (aid.length < 5) {
				reset();
				return null;
			}
			rsaChunkLength = ByteUtil.toInt(new byte[]{0, 0, 0, aid[4]});
			LogUtil.begin("RSA-PK - current(maybe 128):").append(rsaChunkLength).toString();
			if (rsaChunkLength < 0 || rsaChunkLength > aid.length - 5) {
				reset();
				return null;
			}

			// The total is read only while totalLength is 0, which SELECT's reset provides. Later
			// chunks are taken as key bytes only.
			if (totalLength == 0) {
				rsaRemaining = aid.length - (5 + rsaChunkLength);
				byte[] totalLengthBytes = new byte[rsaRemaining];
				System.arraycopy(aid, (5 + rsaChunkLength), totalLengthBytes, 0, rsaRemaining);
				totalLength = ByteUtil.toLength(totalLengthBytes);
			}

			if (totalLength < 0 || offset < 0) {
				reset();
				return null;
			}

			// Allocated once per upload; later chunks fill it at offset.
			if (pkBuffer == null) {
				pkBuffer = new byte[totalLength];
			}

			if( offset < totalLength ) {
				// A chunk that would overrun the declared total discards the whole upload.
				if (rsaChunkLength > pkBuffer.length - offset) {
					reset();
					return null;
				}
				System.arraycopy(aid, 5, pkBuffer, offset, rsaChunkLength);
				offset += rsaChunkLength;
			}

			LogUtil.begin("RSA-PK - current: ").append(rsaChunkLength).append(", process:").append(offset).append(", total :").append(totalLength).toString();

			// Once the key is complete, challenge and eccInput are cleared so SEND DATA uses the
			// RSA key branch.
			if (offset < totalLength) {
				LogUtil.dumpWithPrefix(STATUS_CONTINUE, LogUtil.begin("RSA-PK - continue:"));
				return STATUS_CONTINUE;
			} else {
				LogUtil.begin("RSA-PK - success len:").append(totalLength).toString();
				challenge = null;
				eccInput = null;
				return STATUS_OK;
			}
		} else if (Arrays.equals(header, commandTable[cmdSendData])) {
			// The labeled block lets any failure jump straight to the completion check with result
			// set to null.
			AcNFCService.getInstance().attributes.put("NFC_SEND_DATA", 1);
			// 중단되면 진행 상황 확인으로 넘어감
			sendData: {
				// Key precedence is the RSA key, then ECC, then challenge, and only the most
				// recent key command leaves its field non-null.
				if (pkBuffer != null) {
					if (packet != null) {
						// Access checks and the packet build run only while no guard is active, in
						// practice on the first SEND DATA. Later calls only stream further chunks.
						if (!CardGuard.guarding) {
							long cardTime = 0;
							String cardType = AccessCardChecker.getCardType();
							// For card type "2", a serial of "0" reports error 818, starts the
							// guard and ends with null. Otherwise the card timestamp is reported,
							// and its return value becomes the time used by the access check.
							// Other card types start the guard here.
							if (cardType.equals("2")) {
								String tcardId = StringUtils.asString(CardRepository.getInstance().loadRecordKind0(SupremaAc.getInstance().getLoginId()).get("cardId"));

								if (serialNumber != null && serialNumber.length() > 0) {
									if (serialNumber.equals("0")) {
										if (callback != null) {
											callback.onError(818);
										}

										result = null;
										CardGuard.getInstance().startGuard();
										break sendData;
									}
								}
								// 카드 시각 기록
								long lastCheckedTime = CardGuard.getInstance().reportCardTimestamp(tcardId, deviceType, serialNumber);

								// 현재 카드 시간 저장
								cardTime = lastCheckedTime;
							} else {
								CardGuard.getInstance().startGuard();
							}

							// A packet is built here only when tomInfo is absent. With tomInfo,
							// packetData stays null and the check below ends the command with
							// null.
							if( packetData == null) {

								byte[] tomData = null;

								if (packet.tomInfo == null) {
									tomData = packet.buildPacket();
									if (EnvConfig.isDev) {
										EventLog.getInstance().addEntry("NFC_DATA_BUILD" + " : CONFIGURE_PACKET_DATA");
									}

									// Encrypted with the uploaded key under Device.APP. Unlike
									// buildEncryptedPacket, no IV is kept here.
									CryptoHelper.EncryptedPayload encryptedData = CryptoHelper.buildPayload(Device.APP, pkBuffer, tomData);
									if (EnvConfig.isDev) {
										EventLog.getInstance().addEntry("NFC_DATA_BUILD" + " : ENCRYPT_PACKET_DATA");
									}
									if (encryptedData != null && tomData != null) {
										packetData = new byte[encryptedData.encodedShares.length + encryptedData.encryptedData.length];
										System.arraycopy(encryptedData.encodedShares, 0, packetData, 0, encryptedData.encodedShares.length);
										System.arraycopy(encryptedData.encryptedData, 0, packetData, encryptedData.encodedShares.length, encryptedData.encryptedData.length);
										if (EnvConfig.isDev) {
											EventLog.getInstance().addEntry("NFC_DATA_BUILD" + " : CONCAT_PACKET_DATA");
										}
										offset = 0;
										totalLength = packetData.length;

										LogUtil.dumpWithPrefix(packetData, LogUtil.begin("len : ").append(totalLength).append(">> card data (origin)"));
									} else {
										packetData = null;
									}
								}
							} else {
								if (EnvConfig.isDev){
									EventLog.getInstance().addEntry("NFC_DATA_BUILD" + " : USE CACHED DATA");
								}
							}
							// An unsupported device reports -1 and sends nothing.
							if ( !SupremaAc.getInstance().isSupported()){
								if (callback != null) {
									callback.onError(-1);
								}
								result = null;
								break sendData;
							}
							// Grace status 1 runs the local access check: level 1 grants at once,
							// and any other level asks the server, with a StatusListener holding
							// the flag and the latch. The wait is bounded at 3 seconds, and on
							// timeout the current flag value decides. Any other grace status is
							// passed to the callback and, for card type "2", logged.
							CountDownLatch latch = new CountDownLatch(1);
							final boolean[] accessGranted = {false};
							try {
								int graceTimeStatus = AccessCardChecker.checkGraceTime();
								if (graceTimeStatus == 1) {
									int accessLevelStatus = AccessCardChecker.checkAccess(cardTime, serialNumber);
									AcNFCService.getInstance().attributes.put("ACCESS_LEVEL_STATUS", accessLevelStatus);
									if (accessLevelStatus == 1) {
										accessGranted[0] = true;
										latch.countDown();
									} else {
										RestApiRequest.getInstance().getAccessPermission(serialNumber,
												new StatusListener(this, accessLevelStatus, accessGranted, cardType, latch));
									}
									latch.await(3, TimeUnit.SECONDS); // 3초 
								} else {
									if (callback != null) {
										callback.onError(graceTimeStatus);
									}
									// 실패 시 로그 id
									if( cardType.equals("2")) {
										AppLogger.getInstance().addErrorCode(graceTimeStatus);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							//보낼 데이터가 없거나 접근이 허용되지 않은 경우
							if (!accessGranted[0] || packetData == null) {
								result = null;
								break sendData;
							}
						}

						// Same 128-byte slicing as buildEncryptedPacket; 62F1 marks a partial
						// chunk and 9000 the last one.
						if ( offset < totalLength) {
							DeviceModelList.isSupportedDevice();
							chunkSize = (offset + 128 < totalLength) ? 128 : (totalLength - offset);

							byte[] partData = new byte[chunkSize];

							System.arraycopy(packetData, offset, partData, 0, chunkSize);
							offset += chunkSize;
							LogUtil.begin(" next process. process len ").append(offset).toString();
							if( offset < totalLength ) {
								LogUtil.dumpWithPrefix(partData, LogUtil.begin("card data (##### PART #####) : "));
								result = ByteUtil.concat(partData, STATUS_PART);
							}else{
								LogUtil.begin("length: ").append(ByteUtil.concat(packetData, result).length).toString();
								// 데이터의 끝에 도달
								LogUtil.dumpWithPrefix(partData, new StringBuilder().append("card data (##### END[SUCCESS] #####) : "));
								result = ByteUtil.concat(partData, STATUS_OK);
							}

						} else {
							result = STATUS_OK;
						}
					} else {
						result = null;
					}
				} else if (eccInput != null) {
					// The ECC stream uses the same slicing over eccResult, with no guard or access
					// check. A failed ECC build answers 9000.
					if (eccResult == null) {
						FileLogger.logInfo("c.h.a.a.x.a", "ecc Encryption data Null");
						result = STATUS_OK;
					} else if (offset < totalLength) {
						DeviceModelList.isSupportedDevice();
						chunkSize = (offset + 128 < totalLength) ? 128 : (totalLength - offset);

						byte[] partData = new byte[chunkSize];
						System.arraycopy(eccResult, offset, partData, 0, chunkSize);
						offset += chunkSize;
						LogUtil.begin(" next process. process len ").append(offset).toString();
						if( offset < totalLength ) {
							result = ByteUtil.concat(partData, STATUS_PART);
						} else{
							LogUtil.begin("length: ").append(ByteUtil.concat(eccResult, result).length).toString();
							// 데이터의 끝에 도달
							result = ByteUtil.concat(partData, STATUS_OK);
						}
					} else {
						result = STATUS_OK;
					}
				} else if (challenge !=null){
					// challenge 키로 암호화
					result = buildSimplePacket(packet, result, challenge, Device.CHALLENGE);
				}else {
					// No key material was prepared, so result stays 9000 and nothing is sent.
					FileLogger.logInfo("c.h.a.a.x.a", "## 0xCA 0x12 (GetSybeTiaData) not prepare pk key, Failed");
				}
			}
			LogUtil.begin("## (GetSybeTiaData) ").append(offset).append("/").append(totalLength).toString();
			// Success is marked only when a non-null reply ends a stream with a nonzero length.
			// The challenge branch leaves totalLength at 0 and never gets here. The notification
			// uses this method's listener argument, not this.callback.
			if (result != null && totalLength != 0 && offset >= totalLength) {
				AcNFCService.getInstance().attributes.put("NFC_SUCCESS", 1);
				if (AccessCardChecker.getCardType().equals("2")) {
					AppLogger.getInstance().addErrorCode( 80);
				}
				// 콜백 처리
				try {
					if (listener != null && serialNumber != null && serialNumber.length() > 0 && !serialNumber.equals("0")) {
						listener.onAuthStateChangedWithFlag( (statusBuffer[0] & 0xFF), 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}
		else if (Arrays.equals(header, commandTable[cmdDeviceInfo])) {
			// Legacy readers send the raw status payload, whose first byte is later reported to
			// the listener. Other readers send a checked layout.
			LogUtil.dumpWithPrefix(aid, LogUtil.begin("## 0xDA 0x13 - SendDeviceInfoToMobile device info -> "));
			if (legacyCard) {
				byte length = aid[4];
				LogUtil.begin("Device-Info - len:").append(ByteUtil.toHex(aid)).toString();
				String lengthText = "Device-Info - len:" + (int) length;

				System.arraycopy(aid, 5, statusBuffer, 0, length);
				LogUtil.dumpWithPrefix(statusBuffer, new StringBuilder().append("Device-Info - data:"));
				result = STATUS_OK;
			} else {
				// Layout after the header: two check bytes verified against the rest, templateKey
				// in bytes 6–9, an entry count in byte 11, and 7-byte template entries from byte
				// 12. Example: a count of 2 reads bytes 12–18 and 19–25.
				byte[] deviceData = Arrays.copyOfRange(aid, 5, (5 + (aid[4] & 0xFF)));
				byte[] digest = Arrays.copyOfRange(deviceData, 0, 2);
				byte[] manageData = Arrays.copyOfRange(deviceData, 2, deviceData.length);
				List<byte[]> sendedKeys = new ArrayList<byte[]>();
				boolean isMatched = false;
				if( StringUtils.matches(digest, manageData) ){
					byte[] dateRegion = Arrays.copyOfRange(deviceData, 2, 6);
					templateKey = Arrays.copyOfRange(deviceData, 6, 10);
					byte keyLength = deviceData[11];
					int sidx = 12;

					for( int i = 0; i < keyLength; i++){
						try {
							Packet.getHeaderSize();
							sidx = 12 + i * 7;
							byte[] pKeys = Arrays.copyOfRange(deviceData, sidx, sidx + 7);
							Packet newPacket = new Packet(pKeys);
							templates.add(newPacket);
							// isMatched is overwritten on each pass, so only the last entry's
							// stored-template status reaches the reply.
							isMatched = hasTemplate(newPacket.packetType, StringUtils.bytesToInt( newPacket.getPayload() ) );
						} catch (Exception e){
							LogUtil.error(e, LogUtil.begin("Failed to parse template info"), "c.h.a.a.x.a");
						}
					}
				}
				/*
				  0 = tomInfo 없음
				  1 = 마지막 템플릿이 저장되어 있음
				  2 = 마지막 템플릿이 없음
				*/
				byte returnvalue = 0;
				// Reply byte is 0 without tomInfo, 1 when the last template is stored, and 2 when
				// it is not.
				if(packet != null && packet.tomInfo != null) {
					returnvalue = (isMatched) ? (byte) 1 : (byte) 2 ;
				}
				byte[] sendData = new byte[] { returnvalue };
				result = ByteUtil.concat(sendData, STATUS_OK);
			}
		}
		else if (Arrays.equals(header, commandTable[cmdSerial])) {
			// Only card type "2" records the serial, taken as an int from the four bytes after the
			// header. Other card types just get 9000.
			if (AccessCardChecker.getCardType().equals("2")) {
				LogUtil.dumpWithPrefix(aid, LogUtil.begin("## serial data : "));
				byte[] serialBytes = new byte[4];
				System.arraycopy(aid, 5, serialBytes, 0, 4);
				serialNumber = Integer.valueOf(ByteUtil.toInt(serialBytes)).toString();
				LogUtil.begin("## serial data : ").append(serialNumber).toString();
			}
		}
		else if (Arrays.equals(header, commandTable[cmdDeviceType])) {
			// Only card type "2" records the two bytes after the header as hex text.
			if (AccessCardChecker.getCardType().equals("2")) {
				LogUtil.dumpWithPrefix(aid, LogUtil.begin("## device type apdu data : "));
				byte[] typeBytes = new byte[2];
				System.arraycopy(aid, 5, typeBytes, 0, 2);

				// 시스템 장치 유형을 문자열 값으로 변경
				deviceType = ByteUtil.toHexPair(typeBytes);
				LogUtil.begin("## device Type data : ").append(deviceType).toString();
			}
		}
		else if (Arrays.equals(header, commandTable[cmdElevatorType])) {
			// Only the first data byte is examined. The reply is a cached response, used once and
			// then cleared, or otherwise the access-level bytes for the current serial and the
			// last used card.
			LogUtil.dumpWithPrefix(aid, LogUtil.begin("## elevator device type: "));

			// 장치 유형 확인
			boolean isDebug = EnvConfig.isDev;
			byte[] elevatorData = new byte[1];
			System.arraycopy(aid, 5, elevatorData, 0, 1);
			isElevator = Arrays.equals(elevatorData, ApiConstants.codeMinus21);
			LogUtil.begin("## check elevator device : ").append(isElevator).toString();

			// 응답 데이터 처리
			isDebug = EnvConfig.isDev;
			if (cachedResponse != null && cachedResponse.length > 0) {
				// 캐시된 응답이 있으면 재사용
				result = ByteUtil.concat(cachedResponse, STATUS_OK);
				cachedResponse = null;
			} else {
				// 새로운 응답 데이터 생성
				// 사용된 카드 정보 가져오기
				String usedCard = CardRepository.getInstance().lastUsedCard;
				byte[] eliveratorData = SupremaAc.getInstance().getAccessLevelBytes(serialNumber, usedCard);
				result = ByteUtil.concat(eliveratorData, STATUS_OK);
			}
		}
		else if (Arrays.equals(header, commandTable[cmdGetCredentialData])) {
			// Streams the credential packet encrypted with the uploaded RSA key, one slice per
			// command, through buildEncryptedPacket.
			AcNFCService.getInstance().attributes.put("NFC_SEND_DATA", 1);

			result = buildEncryptedPacket(packet, result, pkBuffer);
			LogUtil.begin("## (GetSybeTiaData) ").append(offset).append("/").append(totalLength).toString();
			// Completion needs a built packet and a fully sent stream. It then marks success and
			// notifies the listener argument under the same serial conditions as SEND DATA.
			if( packetData != null && totalLength != 0 && offset >= totalLength) {
				AcNFCService.getInstance().attributes.put("NFC_SUCCESS", 1);
				if( AccessCardChecker.getCardType().equals("2")) {
					//카드 성공 로깅
					AppLogger.getInstance().addErrorCode(80);
				}
				// 카드 콜백
				try {
					if (listener != null && serialNumber != null && serialNumber.length() > 0 && !serialNumber.equals("0")) {
						listener.onAuthStateChangedWithFlag( (statusBuffer[0] & 0xFF), 0);
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
			return result;

		}else if (Arrays.equals(header, commandTable[cmdEnrollTemplate])) {
			// Enrollment replies carry their own status words, so they skip the final log.
			result = enrollTemplate(aid);
			return result;
		}

		// Also reached by unmatched headers, which get 9000.
		LogUtil.dumpWithPrefix(result, LogUtil.begin("## nfc return "));

		return result;
	}

	// 카드 패킷을 주어진 키로 암호화하여 응답 상태와 함께 반환
	public final byte[] buildSimplePacket(CardPacket packet, byte[] result, byte[] challenge, Integer category){
		// Unlike the chunked paths, the whole encrypted packet goes out in one reply, followed by
		// the bytes passed as result (9000 from processApdu). A null packet or a failed encryption
		// returns null.
		if (packet == null) {
			return null;
		}
		CryptoHelper.EncryptedPayload encryptedData = CryptoHelper.buildPayload(category, challenge, packet.buildPacket());
		if (encryptedData == null) {
			return null;
		}
		byte[] packetData = new byte[encryptedData.encodedShares.length + encryptedData.encryptedData.length];
		System.arraycopy(encryptedData.encodedShares, 0, packetData, 0, encryptedData.encodedShares.length);
		System.arraycopy(encryptedData.encryptedData, 0, packetData, encryptedData.encodedShares.length, encryptedData.encryptedData.length);
		String lengthText = "length: " + ByteUtil.concat(packetData, result).length;
		return ByteUtil.concat(packetData, result);
	}

	// 분할 수신한 템플릿을 모아 복호화한 뒤 검증하고 저장
	public final byte[] enrollTemplate(byte[] apdu){
		// Reassembles the upload with the same chunk rules as the RSA key upload, then decrypts,
		// checks and stores it. The reply is one result byte plus 9000.
		int result = 0;

		if (apdu.length < 5) {
			return discardEnrollment();
		}
		int currentLength = ByteUtil.toInt(new byte[]{0x00, 0x00, 0x00, apdu[4]});
		LogUtil.printInt("enroll template - current(maybe 128):", currentLength);
		// Lc must fit in the bytes after the header, or the enrollment is discarded.
		if (currentLength < 0 || currentLength > apdu.length - 5) {
			return discardEnrollment();
		}


		// Only the first chunk, while enrollTotal is 0, supplies the total length, taken from the
		// bytes that follow its data.
		if (enrollTotal == 0) {
			int lengthBytesSize = apdu.length - (5 + currentLength);
			byte[] totalLengthBytes = new byte[lengthBytesSize];
			LogUtil.printInt("enroll template - length size :", lengthBytesSize);
			System.arraycopy(apdu, (5 + currentLength), totalLengthBytes, 0, lengthBytesSize);
			String totalLengthText = "enroll template - total length " + StringUtils.encode(totalLengthBytes);
			enrollTotal = ByteUtil.toLength(totalLengthBytes);

		}

		if (enrollTotal < 0 || enrollOffset < 0) {
			return discardEnrollment();
		}

		if (enrollBuffer == null) {
			enrollBuffer = new byte[enrollTotal];
		}

		if( enrollOffset < enrollTotal ) {
			// A chunk past the declared total discards the whole upload.
			if (currentLength > enrollBuffer.length - enrollOffset) {
				return discardEnrollment();
			}
			System.arraycopy(apdu, 5, enrollBuffer, enrollOffset, currentLength);
			enrollOffset += currentLength;
		}

		LogUtil.join("enroll template - current: ", currentLength, ", process:").append(enrollOffset).append(", total :").append(enrollTotal).toString();
		// 63F1 asks for the next chunk until enrollOffset reaches enrollTotal.
		if (enrollOffset < enrollTotal) {
			LogUtil.dumpWithPrefix(STATUS_CONTINUE, LogUtil.begin("enroll template - continue:"));
			return STATUS_CONTINUE;
		} else {
			LogUtil.begin("enroll template - success len:").append(enrollTotal).append(", ").append(StringUtils.encode(sessionIv)).toString();
			try{
				// sessionIv comes from the last buildEncryptedPacket in this session, and reset
				// clears it.
				byte[] outPacket = CryptoHelper.aesDecrypt(enrollBuffer, sessionIv, null);

				// Bytes 9–10 of the plaintext give the packet length. Bytes 0–1 are checked
				// against bytes 2–10, then bytes 2–3 against the data from byte 11.
				int packetLength = ByteUtil.toLength(Arrays.copyOfRange(outPacket, 9, 11));
				byte[] keySet = Arrays.copyOfRange(outPacket, 0, packetLength);
				byte[] magicPacket = Arrays.copyOfRange(keySet, 0, 2);
				byte[] templatePacket = Arrays.copyOfRange(keySet, 2, 4);
				byte[] headerPacket = Arrays.copyOfRange(keySet, 2, 11);
				byte[] tomKey = Arrays.copyOfRange(keySet, 2, packetLength);

				boolean headerMatched = StringUtils.matches(magicPacket, headerPacket);
				boolean dataMatched = false;
				if (headerMatched) {
					byte[] tomPacket = Arrays.copyOfRange(keySet, 11, keySet.length);
					dataMatched = StringUtils.matches(templatePacket, tomPacket);
					if (dataMatched) {
						// Within the data: the type is byte 0, the card id bytes 1–4, and the
						// template starts at byte 8.
						byte[] type = Arrays.copyOfRange(tomPacket, 0, 1);
						byte[] cardId = Arrays.copyOfRange(tomPacket, 1, 5);
						byte[] data = Arrays.copyOfRange(tomPacket, 8, tomPacket.length);
						boolean saved = saveTemplate(type[0], StringUtils.bytesToInt(cardId), data);
						result = (saved) ? 1 : 0;
					}else{
						result = 0;
					}
				}

			} catch (Exception e){
				result = 0;
			}
			// Enrollment state is cleared whatever the outcome, so the next upload starts with a
			// new total length.
			enrollTotal = 0;
			enrollOffset = 0;
			enrollBuffer = null;
			if(callback != null) {
				// The callback and the reply byte both report 1 when the template was saved,
				// otherwise 0.
				callback.onAuthStateChanged((result & 0xFF));
			}
			byte[] mResult = new byte[]{(byte) result};
			return ByteUtil.concat(mResult, STATUS_OK);
		}
	}

	// 템플릿 수신 상태를 초기화하고 실패 응답 반환
	private byte[] discardEnrollment() {
		// Malformed uploads still complete with 9000, with a 0 result byte signalling failure.
		enrollTotal = 0;
		enrollOffset = 0;
		enrollBuffer = null;
		return ByteUtil.concat(new byte[]{0}, STATUS_OK);
	}
}
