/*
 * Holds the signed-in card holder's session: ids from a deep link, the access token and login time
 * from a login response, and card profile and validity data read from CardStore preferences.
 * isSessionFresh compares the login time against a fixed token lifetime. isCardActive loads card
 * data on first use when no end date is cached, then compares the stored end date, in epoch
 * milliseconds, with the current time.
 */
package app.card.packet2;

import android.content.SharedPreferences;

import app.card.CardRepository;
import app.card.CardStore;
import app.card.packet.FileLogger;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.belrevo.android.libsupremaac.rest.RestApiRequest;
import com.belrevo.android.libsupremaac.rest.response.ResponseDeepLink;
import com.belrevo.android.libsupremaac.rest.response.ResponseLoginUser;

import java.util.ArrayList;

public class Session {

    public final String tag = Session.class.getSimpleName();

    public String accountStatus = "";

    // 카드관련 데이터
    public String email = "";
    public Integer authLevel = 0;

    public String authToken = "";
    public String cardId = "";
    public String deepLinkToken = "";
    public String siteId = "";

    public String profileName = "";
    public String profileId = "";
    public String siteName = "";
    public String cardStatus = "";

    public String cardStartDate = null;
    public String cardEndDate = null;
    public long loginTime = 0;
    public static final Integer LEVEL_BASIC = 2;
    public static final Integer LEVEL_ADVANCED = 1;
    public String accountId = "";
    public String region = "";

    public ArrayList<CardPacket> entries = new ArrayList<>(10);

    public Session() {
    }

    /**
     * Copies email, card id, site id and token from the deep-link record. A null response or
     * record leaves the previous values in place.
     */
    public void updateFromDeepLink(ResponseDeepLink response) {
        if (response != null) {
            if (response.getRecord() != null) {
                this.email = response.getRecord().getEmail();
                this.cardId = response.getRecord().getCardId();
                this.siteId = response.getRecord().getSiteId();
                this.deepLinkToken = response.getRecord().getToken();
            }
        }
    }

    /**
     * user must be non-null; loginTime set here is the reference point for isSessionFresh.
     */
    public void updateFromLogin(ResponseLoginUser user) {
        this.authToken = user.getAccessToken();
        accountStatus = user.getAccountStatus();

        this.loginTime = System.currentTimeMillis();
    }

    /**
     * 카드 활성 상태 확인 - 자격증명 체크
     */
    public boolean isCardActive() {
        // With no stored card packet, activity is decided by CardRepository.hasRecordsKind1
        // instead of the end date.
        CardPacket cardPacket = CardStore.getInstance().loadCardData(false);
        if (cardPacket != null) {
            // The end date is loaded lazily; it stays null only if SupremaAc or CardStore was
            // unavailable, and then the method returns false.
            if (cardEndDate == null) {
                loadCardData();
            }

            // cardEndDate holds epoch milliseconds as text; an empty value, as when preferences
            // are missing, falls through to false.
            if (cardEndDate != null && !cardEndDate.isEmpty()) {
                long expired = Long.parseLong(cardEndDate);

                // 만료일 >= 현재 일시이면 True
                return expired >= System.currentTimeMillis();
            }
        } else {
            return CardRepository.getInstance().hasRecordsKind1();
        }

        return false;
    }

    /**
     * 로그인 후 3000초 경과 확인
     *
     * @return 3000초 미만인 경우 true, 이상인경우 false
     */
    public boolean isSessionFresh() {
        // 3,000,000 ms is 3000 seconds (50 minutes). While loginTime is still 0, the difference is
        // the whole current time, so the result is false.
        final long ACCESS_TOKEN_EXPIRY = 3000000;
        return System.currentTimeMillis() - loginTime < ACCESS_TOKEN_EXPIRY;
    }

    /**
     * Logs the card holder in again; RestApiRequest.cardHolderLogin stores the new token in this
     * session when the login succeeds.
     */
    public void requestAuth() {
        SupremaAc.getInstance().getRestApi().cardHolderLogin(new RestApiRequest.RestApiStatusListener() {
            @Override
            public void onProcess(int status, String message) {
                // Only a non-zero status is treated as failure, and it is just logged; the caller
                // is not notified.
                if (status != 0) {
                    FileLogger.logInfo(tag, "card holder login failed: " + message);
                }
            }
        });
    }

    /**
     * SuprCard 데이터 추출
     */
    public void loadCardData() {
        // If either singleton is null, the method returns early and every field keeps its earlier
        // value, including a null cardEndDate.
        final SupremaAc instance = SupremaAc.getInstance();
        if (instance == null) {
            return;
        }

        final CardStore cardStore = CardStore.getInstance();
        if (cardStore == null) {
            return;
        }

        try {
            this.siteName = readPref(cardStore.prefs, "SUPREMA_CARD_SITE_NAME");
            // This stored status is overwritten at the end of the method by the ACTIVATED/EXPIRED
            // decision based on the end date.
            this.cardStatus = readPref(cardStore.prefs, "SUPREMA_CARD_STATUS");

            // 자격증명용
            this.cardStartDate = readPref(cardStore.prefs, "SUPREMA_CARD_START_EXPIRED_DATE");
            // An empty stored end date is replaced by a fixed timestamp constant, so such a card
            // counts as active until then. Without preferences, ts stays empty and the card ends
            // up EXPIRED.
            String ts = "";
            if (cardStore.prefs != null) {
                try {
                    ts = cardStore.prefs.getString("SUPREMA_CARD_END_EXPIRED_DATE", "");
                    if (ts.isEmpty()) {
                        ts = "2562643814219";
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            this.cardEndDate = ts;

            this.accountId = cardStore.getCardFormattedIdType();
            this.region = cardStore.getCardFormattedRegisteredDate();

        } catch (Exception ex) {
            // Failures above are only logged. The finally block still fills profileName and
            // profileId, and the status is still derived from whatever cardEndDate was set.
            FileLogger.logInfo(tag, "required Card data is empty: " + ex.getMessage());
        } finally {
            // 사용자 정보 추가
            this.profileName = cardStore.getCardUserName();
            this.profileId = cardStore.getCardUserDepartment();
        }

        // 만료일로 카드 상태 결정
        this.cardStatus = this.cardEndDate != null && !this.cardEndDate.isEmpty()
                && Long.parseLong(this.cardEndDate) >= System.currentTimeMillis()
                ? "ACTIVATED" : "EXPIRED";

    }

    // 저장값 읽기, 실패 시 빈 문자열
    private static String readPref(SharedPreferences prefs, String key) {
        String value = "";
        if (prefs != null) {
            try {
                value = prefs.getString(key, "");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return value;
    }

    @Override
    public String toString() {
        return "\n" +
                "email : " + email + "\n" +
                ", auth_token : " + authToken + "\n" +
                ", auth_level : " + authLevel + "\n" +
                ", card_id : " + cardId + "\n" +
                ", site_id : " + siteId + "\n" +
                ", deep_link_token : " + deepLinkToken;
    }
}
