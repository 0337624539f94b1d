/*
 * Decides access results for the card that CardRepository records as last used, by reading the
 * "cardType" entry of the first record that loadRecordListKind1 returns for that card. getCardType
 * catches any failure and returns null. checkGraceTime and checkAccess read resultMap[0] with no
 * such guard, so a null or empty record list makes them throw. checkGraceTime falls back to the
 * static accessResult, as it currently stands, when no earlier case applies.
 */
package app.card.packet;

import app.card.CardRepository;
import app.access.AccessLevelManager;

import java.util.HashMap;

public class AccessCardChecker {
    public static int accessResult;

    public static String getCardType() {
        String cardType = null;
        try {
            String selectedCardId = CardRepository.getInstance().lastUsedCard;
            HashMap<String, Object>[] resultMap = CardRepository.getInstance().loadRecordListKind1(selectedCardId);
            if (resultMap != null) {
                // Only the first record is consulted. An empty array throws here and is caught
                // below, which leaves cardType null.
                cardType = StringUtils.asString(resultMap[0].get("cardType"));
            }
        } catch (Exception e) {
            FileLogger.logInfo("a", e.getLocalizedMessage());
        }
        return cardType;
    }

    public static int checkGraceTime() {
        String selectedCardId = CardRepository.getInstance().lastUsedCard;
        HashMap<String, Object>[] resultMap = CardRepository.getInstance().loadRecordListKind1(selectedCardId);
        String cardType = StringUtils.asString(resultMap[0].get("cardType"));

        // Type "0" returns 1 before the disconnect time is even read.
        if ("0".equals(cardType)) {
            return 1;
        }

        long timeOfDisconnectingNetwork = CardRepository.getInstance().getDisconnectTime();

        // A disconnect time of zero or less skips the expiry test entirely.
        if (timeOfDisconnectingNetwork > 0) {
            // Math.abs keeps the gap positive whichever clock is ahead. Example: a 25-hour gap is
            // 90,000,000 ms, which reaches the 86,400,000 ms limit (24*60*60*1000), so the method
            // returns 813.
            long graceTime = Math.abs(ServerTimeSync.getInstance().getServerTimeMillis() - timeOfDisconnectingNetwork);
            long expirationDuration = 24 * 60 * 60 * 1000;
            if (graceTime >= expirationDuration) {
                return 813;
            }

        }

        return accessResult;

    }

    public static int checkAccess(long rfCode, String farmCode) {
        String selectedCardId = CardRepository.getInstance().lastUsedCard;
        HashMap<String, Object>[] resultMap = CardRepository.getInstance().loadRecordListKind1(selectedCardId);
        String cardType = StringUtils.asString(resultMap[0].get("cardType"));

        // Only card type "2" goes to AccessLevelManager. Any other value, null included, returns
        // 1.
        return !"2".equals(cardType) ? 1 : AccessLevelManager.getInstance().checkAccessible(selectedCardId, farmCode, rfCode);
    }
}
