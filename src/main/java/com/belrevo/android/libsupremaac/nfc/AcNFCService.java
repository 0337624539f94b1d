/*
 * Answers NFC reader commands through host card emulation, building each reply from one cached
 * card record. processCommandApdu runs every command through a series of gates: background policy
 * and the 2fa usage flag, the app-context keep-alive flag, the command length, and the card
 * store's NFC flag. It then sends a tagging event and hands the command and cachedCard to the
 * CardApduHandler. cachedCard, nfcEnabled and statusListener are static, so every instance shares
 * them. loadCard has to run before a command can get anything except the error reply, and
 * clearCachedCard or onDestroy empties the card again.
 */
package com.belrevo.android.libsupremaac.nfc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.os.Vibrator;

import app.util.ByteUtil;
import app.util.LogUtil;

import app.card.CardStore;
import app.card.packet.CryptoHelper;
import app.card.packet.FileLogger;
import app.card.packet2.CardPacket;
import nfc.apdu.CardApduHandler;

import com.belrevo.android.libsupremaac.SupremaAc;

import java.util.HashMap;

public class AcNFCService extends HostApduService {
    /**
     * Reply for every rejected or failed command. It is one shared static array returned by
     * reference, so writing into a returned reply would change every later reply.
     */
    public static final byte[] errorResponse = { 0x6F, 0x00 };
    public Context context;
    public String logTag = AcNFCService.class.getSimpleName();


    public long lastActivityTime = 0;

    /**
     * Read only in the foreground when 2fa usage is set: false then makes processCommandApdu
     * reject every command. Changed through setNfcEnabled.
     */
    public static boolean nfcEnabled = true;

    /**
     * The card every command is answered from. It is static, so the system-started service and a
     * getInstance() object see the same value.
     */
    public static CardPacket cachedCard;

    /// 부가 속성들
    public static HashMap<String, Integer> attributes = new HashMap<>();

    /// 상태 리스너
    public static SupremaAc.NfcStateAdapter statusListener;

    /**
     * Card store singleton captured when the object is built; its NFC flag is checked on each
     * command.
     */
    public final CardStore preferences = CardStore.getInstance();

    public CardApduHandler apduHandler;


    public interface NfcCallback{

    }

    /**
     * The handler's way back to this service, for the time of the last SELECT.
     */
    public class NfcCallbackImpl implements NfcCallback {
        public AcNFCService getService() {
            return AcNFCService.this;
        }
    }

    public AcNFCService(){
        // The callback is tied to this instance, so an object made by getInstance() gives its
        // handler that object, not the service the system started.
        apduHandler = new CardApduHandler(new NfcCallbackImpl());
    }



    /**
     * Any exception anywhere in the checks or in the handler becomes the error reply instead of
     * reaching the system, and the listener is not notified in that case.
     */
    @Override
    public byte[] processCommandApdu(byte[] apdu, Bundle extras) {
        try {
            String processTag = "NFC processCommandApdu.: " + ByteUtil.toHex(apdu);
            // A missing key manager means the library was never initialized, for example when the
            // system starts this service before the app does. It is then initialized here with
            // this service as the context.
            if (SupremaAc.getInstance().getKeyManager() == null) {
                SupremaAc.getInstance().initialize(this, "", false);
            }
            // Worked cases: in the background with 2fa usage, the command is always rejected. In
            // the background without 2fa usage, it is rejected only when the stored background
            // flag is false; the default is true, which also stands if prefs is missing or reading
            // it throws. In the foreground with 2fa usage, nfcEnabled decides; in the foreground
            // without it, the command always proceeds.
            boolean isTerminate = true;
            if (SupremaAc.getInstance().isInBackground()) {
                if (CardStore.getInstance().hasUsage2fa()) {
                    isTerminate = true;
                } else {
                    {
                        SharedPreferences prefs = CardStore.getInstance().prefs;
                        boolean usingNfcOnBackground = true;
                        if (null != prefs) {
                            try {
                                usingNfcOnBackground = prefs.getBoolean(
                                        "SUPREMA_USING_NFC_BACKGROUND_FLAG", true);

                            } catch (Exception e) {
                                e.printStackTrace();
                            } catch (Throwable e) {

                            }
                        }
                        if (usingNfcOnBackground) {
                            isTerminate = false;
                        } else {
                            isTerminate = true;
                        }
                    }
                }
            } else {
                if (CardStore.getInstance().hasUsage2fa()) {
                    isTerminate = !nfcEnabled;
                } else {
                    isTerminate = false;
                }
            }
            if (isTerminate) {
                if (statusListener != null) {
                    statusListener.onError(-1);
                }
                return errorResponse;
            }


            // A second, separate gate: when the app context is not an Activity, commands are
            // answered only while keep-alive is on, whatever the background decision above was.
            if (SupremaAc.getInstance().getAppContext() instanceof Activity) {
                //Foreground
            } else {
                if (!SupremaAc.getInstance().isNfcKeepAlive()) {
                    String log = "Skip nfc - nfc keep flag is off - " + SupremaAc.getInstance().getAppContext();
                    if (statusListener != null) {
                        statusListener.onError(-1);
                    }
                    return errorResponse;
                }
                //Background
            }

            // This check comes after the policy gates, so an empty command still triggers
            // onError(-1) when a listener is set.
            if (apdu == null || apdu.length <= 0) {
                if (statusListener != null) {
                    statusListener.onError(-1);
                }
                return errorResponse;
            }
            if (preferences == null) {
                if (statusListener != null) {
                    statusListener.onError(-1);
                }
                return errorResponse;
            } else if (!preferences.isNfcEnabled()) {
                String log = "nfc flag is off - skip" + preferences.isNfcEnabled();
                if (statusListener != null) {
                    statusListener.onError(-1);
                }
                return errorResponse;
            }

            ///// 이벤트 전송
            String id = SupremaAc.getInstance().getLoginId();
            HashMap<String, String> map = new HashMap<>();
            map.put("taggingType", "nfc");
            // Every command that passes the gates sends event type 4 with taggingType=nfc, before
            // it is known whether a card is cached.
            SupremaAc.getInstance().sendEventWithData(4, id, map);

            byte[] response = errorResponse;
            // 사용 가능한 카드가 있는지 확인
            if (cachedCard == null) {
                // This refusal reports only the event and does not call the listener's onError.
                reportEvent("nfcCardError", "cached card is null");
                response = errorResponse;
            } else {
                // NFC 요청 처리.
                response = apduHandler.processApdu(cachedCard, apdu, statusListener);
                if (response != null) {
                    reportEvent("sendDataLength", response.length + "");
                    String log = "nfc return : " + ByteUtil.toHexString(response);
                } else {
                    reportEvent("nfcDataError", "data is null");
                    if (statusListener != null) {
                        statusListener.onError(-1);
                    }
                    response = errorResponse;
                }
            }
            return response;
        } catch (Exception e) {
            return errorResponse;
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static AcNFCService instance;

    /**
     * NFC 서비스 인스턴스를 얻어옵니다
     */
    public static AcNFCService getInstance() {
        // Creates a plain object outside the Android service lifecycle, so onCreate never runs for
        // it and its context field stays null. It still shares the static card, switch and
        // listener with the running service.
        if (instance == null) {
            instance = new AcNFCService();
        }
        return instance;
    }

    public void clearCachedCard() {
        cachedCard = null;
    }


    /**
     * Sends one key/message pair on event type 4 with the current login id, the same channel
     * processCommandApdu uses for its tagging event.
     */
    public final void reportEvent(String key, String message) {
        String id = SupremaAc.getInstance().getLoginId();
        HashMap<String, String> map = new HashMap<>();
        map.put(key, message);
        SupremaAc.getInstance().sendEventWithData(4, id, map);
    }

    /**
     * NFC enable 설정
     */
    public void setNfcEnabled(boolean enabled) {
        nfcEnabled = enabled;
    }

    /**
     * Only the first record is used. An empty array throws ArrayIndexOutOfBoundsException, which
     * the catch below turns into a null cached card.
     */
    public void loadCard() {
        HashMap<String, Object>[] cards = SupremaAc.getInstance().getCardRecords();
        if (cards == null) {
            FileLogger.logInfo(logTag, "card is null - skip");
            cachedCard = null;
            return;
        }

        try {
            CardPacket input = new CardPacket(cards[0]);
            cachedCard = input;
        } catch (Exception e) {
            e.printStackTrace();
            cachedCard = null;
            FileLogger.logInfo(logTag, "card null : " + e.toString());
        }
    }

    ///////// * 안드로이드 서비스 라이프사이클 구현

    @Override
    public void onCreate() {
        super.onCreate();
        // context is assigned only here; onStartCommand reads it, which works because the service
        // lifecycle calls onCreate before any start command.
        context = this.getApplicationContext();
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // The key store is prepared at creation and prepared again on every onStartCommand.
        Boolean initKeyStore = CryptoHelper.initKeyStore(this);

    }

    @Override
    public void onDeactivated(int reason) {
        LogUtil.log("NFC called - onDeactivated : ",reason);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        FileLogger.logInfo(logTag, "destroy");
        // Pairs with onStartCommand: auth state 2 is set to 0 here and to 1 on a start while NFC
        // is enabled.
        SupremaAc.getInstance().updateAuthState(2, 0);

        cachedCard = null;
        this.stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String cmd = "unknown";
        if (intent != null) {
            // cmd becomes null when the intent has no CMD extra; it is only logged.
            cmd = intent.getStringExtra("CMD");
        }
        LogUtil.log("onStartCommand()", cmd);
        // The auth state is updated only when the device has an NFC adapter and that adapter is
        // switched on.
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
        if (nfcAdapter != null) {
            if (nfcAdapter.isEnabled()) {
                SupremaAc.getInstance().updateAuthState(2, 1);
            }
        }

        Boolean initKeyStore = CryptoHelper.initKeyStore(this);

        return super.onStartCommand(intent, flags, startId);
    }

}
