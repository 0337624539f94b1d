/*
 * Keeps one card packet and assorted per-user settings in SharedPreferences, and wraps each read
 * and write so that a thrown exception gives a default value instead of propagating. A card is
 * spread over eight parallel key arrays indexed by slotIndex. saveCardData writes each field as
 * returned by getEncryptedField. loadCardData reads the fields back, rebuilds a CardPacket only
 * when all eight are non-empty, and hands it to the SDK session. The static currentCard caches the
 * last card loaded or saved, and ensureCardLoaded reloads it when it is null. Nothing in this
 * class assigns context, prefs or slotIndex, and 2FA secrets, the site id and the check time pass
 * through encrypt/decrypt, which Base64-wrap CryptoHelper output.
 */
package app.card;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import com.belrevo.android.libsupremaac.SupremaAc;

import app.card.packet.CryptoHelper;
import app.card.packet2.CardPacket;
import app.card.packet2.Session;
import app.ble.scan.BleScanManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class CardStore {
    public final String tag = CardStore.class.getSimpleName();
    /**
     * Must be null or a RadioStateListener, because setBleFlag and setNfcFlag cast it to that
     * class before calling onRadioStateChanged.
     */
    public SupremaAc.SdkCallback callbackRadio;
    /**
     * The eight key arrays are parallel and are indexed by slotIndex. Each has one entry, so only
     * slotIndex 0 passes the range checks in loadCardData and saveCardData.
     */
    public final String[] CARD_DATA_KEY = {"SUPREMA_CARD_CARD_DATA"};
    public final String[] START_TIME_KEY = {"SUPREMA_CARD__START_TIME"};
    public final String[] END_TIME_KEY = {"SUPREMA_CARD_END_TIM"};
    public final String[] REFRESH_KEY = {"SUPREMA_CARD_REFRESH"};
    public final String[] CARD_DATA_BIT_KEY = {"SUPREMA_CARD_CARD_DATA_BIT"};
    public final String[] CARD_ENC_TYPE_KEY = {"SUPREMA_CARD_CARD_ENC_TYPE"};
    public final String[] CARD_FORMAT_CODE_KEY = {"SUPREMA_CARD_CARD_FORMAT_CODE"};
    public final String[] CARD_SIGNATURE_KEY = {"SUPREMA_CARD_CARD_SIGNATURE"};

    // card packet loaded from shared preferences
    public static CardPacket currentCard = null;

    /**
     * Created lazily by getInstance. The constructor is public as well, but any extra instances
     * still share currentCard.
     */
    public static CardStore instance = null;
    public Context context = null;
    public SharedPreferences prefs;
    /**
     * Chooses the entry of each key array used for the card fields. Values outside 0..length-1
     * make card load and save skip storage.
     */
    public Integer slotIndex;
    /**
     * Serialises the trigger RSSI map and the issue report to and from JSON strings.
     */
    public Gson json = new Gson();
    /**
     * Passed to every CardPacket that loadCardData rebuilds, because the stored fields carry no
     * type of their own.
     */
    private static final int DEFAULT_CARD_TYPE = 102;

    public CardStore() {
    }

    /**
     * if card store exist, return instance.
     * if not, create one and return that.
     *
     * @return instance
     */
    public static CardStore getInstance() {
        if (instance == null) {
            instance = new CardStore();
        }
        return instance;
    }


    /**
     * check cardstore is valid and then,
     * if force arg is 'true', load card data (from preference)
     * and if card data is not null, regenerate card packet.
     * <p>
     * else (if(force!=true) ), just return currentCard field.
     *
     * @param force whether to reload the card data from preferences
     * @return the current card packet, or null
     */
    public CardPacket loadCardData(boolean force) {
        // Without force the cached packet is returned as it is, even when null. ensureCardLoaded
        // is the caller that forces a reload when nothing is cached.
        if (!force) return currentCard;

        // With no prefs or an out-of-range slot, storage is not read and the cached card is
        // returned unchanged.
        if (prefs == null || slotIndex >= CARD_DATA_KEY.length || slotIndex < 0) {
            return currentCard;
        }

        // These are the same eight keys saveCardData fills from getEncryptedField, and the values
        // go to the CardPacket constructor exactly as stored.
        String cardData = prefs.getString(CARD_DATA_KEY[slotIndex], null);
        String startTime = prefs.getString(START_TIME_KEY[slotIndex], null);
        String endTime = prefs.getString(END_TIME_KEY[slotIndex], null);
        String refresh = prefs.getString(REFRESH_KEY[slotIndex], null);
        String cardDataBit = prefs.getString(CARD_DATA_BIT_KEY[slotIndex], null);
        String cardException = prefs.getString(CARD_ENC_TYPE_KEY[slotIndex], null);
        String cardFormatCode = prefs.getString(CARD_FORMAT_CODE_KEY[slotIndex], null);
        String signature = prefs.getString(CARD_SIGNATURE_KEY[slotIndex], null);


        // All eight values must be non-null and non-empty. saveCardData(null) writes empty
        // strings, so after a clear this check fails, no packet is built and currentCard stays
        // null.
        if (cardData != null && cardData.isEmpty() == false
                && startTime != null && startTime.isEmpty() == false
                && endTime != null && endTime.isEmpty() == false
                && refresh != null && refresh.isEmpty() == false
                && cardDataBit != null && cardDataBit.isEmpty() == false
                && cardException != null && cardException.isEmpty() == false
                && cardFormatCode != null && cardFormatCode.isEmpty() == false
                && signature != null && signature.isEmpty() == false) {


            // The cache is replaced before the SDK calls, so the auth session set below and any
            // later loadCardData(false) refer to the same packet object.
            currentCard = new CardPacket(cardData, startTime, endTime, refresh, cardDataBit,
                    cardException, cardFormatCode,
                    signature, DEFAULT_CARD_TYPE);
            SupremaAc.getInstance().setAuthSession(currentCard, false);

            // The key manager and its primary session may be missing. When both exist, the session
            // loads card data only after currentCard and the auth session are already set.
            if (SupremaAc.getInstance().getKeyManager() != null) {
                Session session = SupremaAc.getInstance().getKeyManager().getPrimary();
                if (session != null) session.loadCardData();
            }
            String message = "AcP -LOAD - create card_data done card - " + currentCard.toString();
        }


        return currentCard;
    }



    /**
     * Writes one card's fields into the slot's keys. With a null card it blanks those fields and
     * removes the stored user details instead. It then points currentCard at the argument and
     * commits the card fields last.
     */
    public void saveCardData(CardPacket card) {

        // Same guard as loadCardData: without prefs or a valid slot nothing is written and
        // currentCard is left unchanged.
        if (prefs == null || slotIndex >= CARD_DATA_KEY.length || slotIndex < 0) return;
        SharedPreferences.Editor editor = prefs.edit();

        // card is null: clear the stored card fields.
        if (card == null) {
            // Empty strings are written rather than removing the keys. loadCardData treats empty
            // as missing, so the slot reads as holding no card.
            editor.putString(CARD_DATA_KEY[slotIndex], "");
            editor.putString(START_TIME_KEY[slotIndex], "");
            editor.putString(END_TIME_KEY[slotIndex], "");
            editor.putString(REFRESH_KEY[slotIndex], "");
            editor.putString(CARD_DATA_BIT_KEY[slotIndex], "");
            editor.putString(CARD_ENC_TYPE_KEY[slotIndex], "");
            editor.putString(CARD_FORMAT_CODE_KEY[slotIndex], "");
            editor.putString(CARD_SIGNATURE_KEY[slotIndex], "");

            // 비휘발성 데이터 파기
            new HashMap<>();
            // A second editor removes the profile and expiry keys and commits them at once, before
            // the blanked card fields are committed at the end of the method.
            if (prefs != null) {
                SharedPreferences.Editor removeEditor = prefs.edit();
                removeEditor.remove("SUPREMA_CARD_USER_NAME");
                removeEditor.remove("SUPREMA_CARD_USER_DEPARTMENT");
                removeEditor.remove("SUPREMA_CARD_SITE_NAME");
                removeEditor.remove("SUPREMA_CARD_STATUS");
                removeEditor.remove("SUPREMA_CARD_START_EXPIRED_DATE");
                removeEditor.remove("SUPREMA_CARD_END_EXPIRED_DATE");
                removeEditor.remove("SUPREMA_CARD_FORMATTED_ID_TYPE");
                removeEditor.remove("SUPREMA_CARD_FORMATTED_REGISTERED_DATE");
                removeEditor.commit();
            }


            card = null;

        } else {
            // store the card information to local.
            editor.putString(CARD_DATA_KEY[slotIndex], card.getEncryptedField("CARD_DATA"));
            editor.putString(START_TIME_KEY[slotIndex], card.getEncryptedField("START_DATE_EPOCH"));
            editor.putString(END_TIME_KEY[slotIndex], card.getEncryptedField("END_DATE_EPOCH"));
            editor.putString(REFRESH_KEY[slotIndex], card.getEncryptedField("REFRESH"));
            editor.putString(CARD_DATA_BIT_KEY[slotIndex], card.getEncryptedField("CARD_DATA_BIT"));
            editor.putString(CARD_ENC_TYPE_KEY[slotIndex], card.getEncryptedField("CARD_ENCODING_TYPE"));
            editor.putString(CARD_FORMAT_CODE_KEY[slotIndex], card.getEncryptedField("FORMAT_CODE"));
            editor.putString(CARD_SIGNATURE_KEY[slotIndex], card.getEncryptedField("SIGNATURE"));

        }


        // 카드가 파기된 경우 card는 null
        currentCard = card;

        // commit() writes synchronously. The card fields reach storage only here, after
        // currentCard has already been changed above.
        editor.commit();

    }

    /**
     * Removes the card name key; any failure, including a null prefs, is logged under tag instead
     * of thrown. This key is separate from the user-name key written by setCardUserName.
     */
    public void clearCardName() {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("SUPREMA_CARD_NAME");
            editor.commit();
        } catch (Exception e) {
            Log.e(tag, "clearCardName " + e.getMessage());
        }
    }

    /**
     * Same pattern as clearCardName, for the department key, which is separate from the one
     * written by setCardUserDepartment.
     */
    public void clearCardDepartment() {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("SUPREMA_CARD_DEPARTMENT");
            editor.commit();
        } catch (Exception e) {
            Log.e(tag, "clearCardDepearment " + e.getMessage());
        }
    }

    /**
     * Stores the name RSA-encrypted and Base64-encoded through CryptoHelper. A null name is stored
     * as null, which SharedPreferences treats as removing the key, so getCardUserName then returns
     * "".
     */
    public void setCardUserName(String cardUserName) {
        try {
            String name = (cardUserName != null ? CryptoHelper.encryptBase64Rsa(cardUserName) : null);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("SUPREMA_CARD_USER_NAME", name);
            editor.commit();
        } catch (Exception e) {
            Log.e(tag, "setCardUserName " + e.getMessage());
        }
    }

    /**
     * Same flow as setCardUserName, applied to the department key.
     */
    public void setCardUserDepartment(String cardUserDepartment) {
        try {
            String department = (cardUserDepartment != null ? CryptoHelper.encryptBase64Rsa(cardUserDepartment) : null);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("SUPREMA_CARD_USER_DEPARTMENT", department);
            editor.commit();
        } catch (Exception e) {
            Log.e(tag, "setCardUserDepartment " + e.getMessage());
        }
    }

    /**
     * Returns "" when prefs is null or the key is absent; otherwise it decrypts with
     * CryptoHelper's RSA helper. Because name has already been assigned when decryption runs, a
     * failing decryption prints the stack trace and returns the stored encrypted text.
     */
    public String getCardUserName() {
        if (prefs == null) return "";
        String name = "";
        try {
            name = prefs.getString("SUPREMA_CARD_USER_NAME", "");

            if (name != null && !name.isEmpty()) {
                name = CryptoHelper.decryptBase64Rsa(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return name;
        }
    }

    /**
     * Same flow as getCardUserName, including the return of the stored text when decryption
     * throws.
     */
    public String getCardUserDepartment() {
        if (prefs == null) return "";
        String department = "";
        try {
            department = prefs.getString("SUPREMA_CARD_USER_DEPARTMENT", "");

            if (department != null && !department.isEmpty()) {
                department = CryptoHelper.decryptBase64Rsa(department);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return department;
        }
    }



    /**
     * Runs the write as the only task on a new single-thread executor and blocks on future.get()
     * until the commit finishes. shutdown() lets that thread end once the task is done. Execution
     * and interruption errors are printed, not rethrown.
     */
    public void setWhetherUploadFcmToken(boolean isUpload) {
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (prefs != null) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("SUPREMA_WHETHER_UPLOAD_FCM_TOKEN", isUpload);
                    editor.commit();
                }
                return null;
            }
        };


        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<Void> future = executor.submit(callable);
        executor.shutdown();

        try {
            future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the time as its decimal string, passed through encrypt. For example, 1500 is stored
     * as encrypt("1500"), and an encryption failure stores "".
     */
    public void setLastValidityCheckTime(long lastChecked) {
        try {
            if (prefs == null) {
                return;
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("SUPREMA_LAST_SDK_VALIDITY_CHECKING_TIME", encrypt(String.valueOf(lastChecked)));
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Stored encrypted; getSdkValiditySiteId decrypts it and returns "" if prefs is null or
     * decryption fails.
     */
    public void setSdkValiditySiteId(String siteId) {
        try {
            if (prefs == null) {
                return;
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("SUPREMA_CHECK_SDK_VALIDITY_SITE_ID", encrypt(siteId));
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the neighbouring setters, the version name is stored in plain text.
     */
    public void setAppVersionNameCheck(String versionName) {
        try {
            if (prefs == null) {
                return;
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("SUPREMA_APP_VERSION_NAME_CHECK", versionName);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stored through encrypt. getUsage2faPin decrypts the value, and hasUsage2fa tests it for
     * emptiness.
     */
    public void setUsage2faPin(String pin) {
        try {
            if (prefs == null) {
                return;
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("SUPREMA_USAGE_2FA_PIN", encrypt(pin));
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After removal, getUsage2faPin reads the "" default, and hasUsage2fa then depends on the
     * pattern alone.
     */
    public void clearUsage2faPin() {
        try {
            if (prefs == null) {
                return;
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("SUPREMA_USAGE_2FA_PIN");
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stored through encrypt, mirroring setUsage2faPin, and read back by getUsage2faPattern.
     */
    public void setUsage2faPattern(String pattern) {
        try {
            if (prefs == null) {
                return;
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("SUPREMA_USAGE_2FA_PATTERN", encrypt(pattern));
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearUsage2faPattern() {
        try {
            if (prefs == null) {
                return;
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("SUPREMA_USAGE_2FA_PATTERN");
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * putBoolean unboxes the argument, so a null throws there. The exception is caught and
     * printed, and the stored flag is left unchanged.
     */
    public void setUsage2faBiometric(Boolean biometric) {
        try {
            if (prefs == null) {
                return;
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("SUPREMA_USAGE_2FA_BIOMETRIC", biometric);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearUsage2faBiometric() {
        try {
            if (prefs == null) {
                return;
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("SUPREMA_USAGE_2FA_BIOMETRIC");
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the decrypted PIN or the decrypted pattern is non-empty. The biometric flag alone
     * does not make this true.
     */
    public boolean hasUsage2fa() {
        return !getUsage2faPin().isEmpty() || !getUsage2faPattern().isEmpty();
    }

    /**
     * There is no null check on prefs. A null prefs throws here, the exception is caught, and the
     * method returns "".
     */
    public String getUsage2faPin() {
        String result = "";
        try {
            String str = prefs.getString("SUPREMA_USAGE_2FA_PIN", "");
            result = decrypt(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same flow as getUsage2faPin, for the pattern key.
     */
    public String getUsage2faPattern() {
        String result = "";
        try {
            String str = prefs.getString("SUPREMA_USAGE_2FA_PATTERN", "");
            result = decrypt(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Defaults to false when the key is absent, and also when prefs is null, through the caught
     * exception.
     */
    public boolean isUsage2faBiometric() {
        boolean result = false;
        try {
            result = prefs.getBoolean("SUPREMA_USAGE_2FA_BIOMETRIC", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getSdkValiditySiteId() {
        String result = "";
        try {
            if(prefs==null) {
                return result;
            }
            String str = prefs.getString("SUPREMA_CHECK_SDK_VALIDITY_SITE_ID", "");
            result = decrypt(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Saves the flag when prefs exists, then notifies callbackRadio with 1 or 0. The notification
     * goes out even when prefs is null, and the listener combines it with the adapter's own state.
     */
    public void setBleFlag(boolean isBle) {

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("SUPREMA_BLE_FLAG", isBle);
            editor.commit();
        }

        if (callbackRadio != null) {
            ((RadioStateListener) callbackRadio).onRadioStateChanged("BLE", isBle ? 1 : 0);
        }
    }

    /**
     * When the stored flag is true, reading it also pauses BLE scanning through BleScanManager. A
     * Throwable during the read gives false.
     */
    public boolean isBleEnabled() {
        if (prefs == null) return false;
        boolean isFlag = false;
        try {
            isFlag = prefs.getBoolean("SUPREMA_BLE_FLAG", false);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } catch (Throwable e) {
            return false;
        }

        if (isFlag) {
            BleScanManager.getInstance().pauseScanning();
        }
        return isFlag;
    }

    /**
     * Same order as setBleFlag: save the flag, then notify the listener with "NFC" and 1 or 0.
     */
    public void setNfcFlag(boolean isNfc) {

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("SUPREMA_NFC_FLAG", isNfc);
            editor.commit();
        }

        if (callbackRadio != null

        ) {
            ((RadioStateListener) callbackRadio).onRadioStateChanged("NFC", isNfc ? 1 : 0);
        }
    }


    /**
     * Defaults to true, unlike the BLE flag: a missing prefs and a missing key both report NFC as
     * enabled.
     */
    public boolean isNfcEnabled() {
        if (prefs == null) return true;
        boolean isFlag = true;
        try {
            isFlag = prefs.getBoolean("SUPREMA_NFC_FLAG", true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return isFlag;
        }
    }

    /**
     * Only reads the flag; no method of this class writes this key. It defaults to false.
     */
    public boolean needsRssiUpdate() {
        try {
            if (prefs == null) return false;
            return prefs.getBoolean("SUPREMA_KEY_NEED_RSSI_UPDATE", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }



    /**
     * If serialization throws JsonSyntaxException, "" is stored, and getTriggerRssiList reads that as
     * an empty map.
     */
    public void saveTriggerRssiList(HashMap<String, Double> hashMap) {
        if (prefs != null) {
            String json_text = "";
            try {
                // Gson writes the map as a JSON object, e.g. {"a":-70.0}.
                json_text = json.toJson(hashMap);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }

            // Reached only when prefs is non-null, so a null prefs skips the write entirely.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("SUPREMA_TRIGGER_RSSI_LIST", json_text);
            editor.commit();
        }
    }


    // normal trigger rssi list
    public HashMap getTriggerRssiList() {
        // The raw HashMap class is passed to Gson, so the declared value type is not checked.
        // Gson's default parsing returns JSON numbers as Double. If parsing fails, the empty map
        // created here is returned.
        HashMap hashMap = new HashMap<String, Double>();
        if (prefs == null) return hashMap;

        try {
            String json_text = prefs.getString("SUPREMA_TRIGGER_RSSI_LIST", "");
            if (json_text.isEmpty() == false) {
                hashMap = json.fromJson(json_text, hashMap.getClass());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return hashMap;
        }
    }

    /**
     * Only reads the value; no method of this class writes this key. It returns 0 when prefs or
     * the key is missing.
     */
    public long getServerTimestamp() {
        if (prefs == null) return 0;
        long server_timestamp = 0;
        try {
            server_timestamp = prefs.getLong("SUPREMA_SERVER_TS", 0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return server_timestamp;
        }
    }

    /**
     * Plain-text read that returns "" when prefs or the key is missing.
     */
    public String getSdkVersion() {
        if (prefs == null) return "";
        String mIssueReport = "";
        try {
            mIssueReport = prefs.getString("SUPREMA_SDK_VERSION", "");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return mIssueReport;
        }
    }

    /**
     * Plain-text read with the same "" default as getSdkVersion.
     */
    public String getStoredFcmToken() {
        if (prefs == null) return "";
        String mIssueReport = "";
        try {
            mIssueReport = prefs.getString("SUPREMA_STORED_FCM_TOKEN", "");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return mIssueReport;
        }
    }

    /**
     * Only read here; it defaults to false.
     */
    public boolean isBackground() {
        if (prefs == null) return false;
        boolean isFlag = false;
        try {
            isFlag = prefs.getBoolean("SUPREMA_BACKGROUND_FLAG", false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return isFlag;
        }
    }

    /**
     * saveCardData(null) removes this key, so after a card is cleared this returns "".
     */
    public String getCardFormattedRegisteredDate() {
        if (prefs == null) return "";
        String mIssueReport = "";
        try {
            mIssueReport = prefs.getString("SUPREMA_CARD_FORMATTED_REGISTERED_DATE", "");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return mIssueReport;
        }
    }

    /**
     * saveCardData(null) also removes this key, so after a clear this returns "".
     */
    public String getCardFormattedIdType() {
        if (prefs == null) return "";
        String mIssueReport = "";
        try {
            mIssueReport = prefs.getString("SUPREMA_CARD_FORMATTED_ID_TYPE", "");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return mIssueReport;
        }
    }

    /**
     * Loads the whole report, adds one entry and rewrites the whole report, so the stored JSON
     * grows with each call. With 3 entries stored, the new one goes under key "4" as "[<current
     * millis>] text".
     */
    public void appendIssueReport(String strIssue) {
        HashMap<String, String> jsonHashMap = getIssueReport();

        String keyText = "" + ((jsonHashMap.size()) + 1);
        jsonHashMap.put(keyText, String.format("[%d] %s", System.currentTimeMillis(), strIssue));

        String json_text = "";

        try {
            json_text = json.toJson(jsonHashMap);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        // prefs is checked only at this point. With a null prefs, getIssueReport has already
        // returned an empty map, and nothing is stored.
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("SUPREMA_CARD_ISSUE_REPORT", json_text);
            editor.commit();
        }
    }




    /**
     * Parses with the raw HashMap.class. appendIssueReport writes only string keys and string
     * values, and an empty or unreadable report gives an empty map.
     */
    public HashMap<String, String> getIssueReport() {
        HashMap<String, String> jsonMap = new HashMap<>();
        if (prefs == null) return jsonMap;

        try {
            String json_text = prefs.getString("SUPREMA_CARD_ISSUE_REPORT", "");
            if (json_text != null && !json_text.isEmpty()) {
                jsonMap = json.fromJson(json_text, HashMap.class);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonMap;
    }

    /**
     * Encrypts through CryptoHelper, then Base64-encodes with DEFAULT flags, which wrap lines and
     * add a trailing newline; decrypt decodes with the same flag. If either step throws, it
     * returns "".
     */
    public final String encrypt(String value) {
        String out = "";
        try {
            byte[] bytes = CryptoHelper.encryptString(value);
            out = Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * The inverse of encrypt. Any failure, such as input that is not Base64, gives "".
     */
    public final String decrypt(String value) {
        String out = "";
        try {
            byte[] bytes = Base64.decode(value, Base64.DEFAULT);
            out = CryptoHelper.decryptToString(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }


    /**
     * The key is the template prefix with cardId appended directly, so each card id gets its own
     * key.
     */
    public String getCardTemplate(String cardId) {
        if (prefs == null) return "";
        String name = "";
        try {
            name = prefs.getString("SUPREMA_CARD_TEMPLATE" + cardId, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Returns the result of commit(), and false when prefs is null or an exception is thrown.
     */
    public boolean saveCardTemplate(String cardId, String template) {
        boolean isSuccess = false;
        try {
            if (prefs == null) return isSuccess;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("SUPREMA_CARD_TEMPLATE" + cardId, template);
            isSuccess = editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

    /**
     * Scans every stored key and removes each one that contains both the template prefix and
     * cardId as substrings.
     */
    public void clearCardTemplate(String cardId) {
        if (prefs == null) return;

        try {
            SharedPreferences.Editor editor = prefs.edit();
            Map<String, ?> pref_all = prefs.getAll();

            Iterator<String> keys = pref_all.keySet().iterator();

            while (keys.hasNext()) {
                String key = keys.next();
                if (key.contains("SUPREMA_CARD_TEMPLATE") && key.contains(cardId)) {
                    editor.remove(key);
                }
            }


            // apply() writes asynchronously, unlike the commit() used elsewhere in this class, so
            // the removals may not yet be on disk when this method returns.
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain boolean flag, committed synchronously; a null prefs makes this do nothing.
     */
    public void setMigrationAccessDevice(boolean  isMigration) {
        try {

            if (prefs == null) return;

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("SUPREMA_MIGRATION_ACCESS_DEVICE", isMigration);
            editor.commit();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same blocking single-thread executor pattern as setWhetherUploadFcmToken, here for the
     * terms-of-service flag.
     */
    public void setTermsOfService(boolean isFlag) {


        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (prefs != null) {

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("SUPREMA_TERMS_OF_SERVICE", isFlag);
                    editor.commit();



                }
                return null;
            }
        };


        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<Void> future = executor.submit(callable);
        executor.shutdown();

        try {
            future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


    }


    /**
     * Forces a reload only when nothing is cached, and reports whether a card is available
     * afterwards. A card that is already cached returns true without reading storage again.
     */
    public boolean ensureCardLoaded() {
        if (currentCard == null) loadCardData(true);
        if (currentCard == null) return false;
        return true;
    }


}
