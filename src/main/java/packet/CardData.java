/*
 * Turns a Gson-parsed card record map into fixed-layout byte arrays. The constructor copies nine
 * map entries as strings. buildAccessInfo, buildCardTypeData and decodePin then parse those
 * strings. Each parse step catches and logs its own failure and leaves zeros, or an empty array,
 * in its slot, so one bad field never aborts a build.
 */
package packet;

import android.util.Base64;

import app.card.packet.FileLogger;
import app.card.packet.StringUtils;

import com.google.gson.internal.LinkedTreeMap;

import app.util.ByteUtil;
import app.util.LogUtil;

public class CardData {
    public String useAlphanumericId;
    public String endTime;
    public String startTime;
    public String cardAuthMode;
    public String cardType;
    public String authModeEx;
    public String issueCount;
    public String pin;
    public String accessGroupId;

    /**
     * Two keys differ from the field names: "cardAuthModeEx" fills authModeEx, and
     * "useAlphanumericID" with capital ID fills useAlphanumericId.
     */
    public CardData(LinkedTreeMap<String, Object> map) {
        this.pin = StringUtils.asString(map.get("pin"));
        this.authModeEx = StringUtils.asString(map.get("cardAuthModeEx"));
        this.startTime = StringUtils.asString(map.get("startTime"));
        this.endTime = StringUtils.asString(map.get("endTime"));
        this.cardAuthMode = StringUtils.asString(map.get("cardAuthMode"));
        this.issueCount = StringUtils.asString(map.get("issueCount"));
        this.cardType = StringUtils.asString(map.get("cardType"));
        this.accessGroupId = StringUtils.asString(map.get("accessGroupId"));
        this.useAlphanumericId = StringUtils.asString(map.get("useAlphanumericID"));
    }

    /**
     * Returns the group block, then 4 start-time bytes, then 4 end-time bytes, which is 40 bytes
     * in all while the groups fit in 32. Example: "3,7" gives two 2-byte values followed by 28
     * zero bytes. More than 16 groups make the block longer than 32 bytes; it is not truncated.
     */
    public byte[] buildAccessInfo() {
        byte[][] sections = new byte[3][];
        byte[] groupBytes = new byte[0];
        String groupError = "Failed to parse access group id";
        String tag = "c.h.a.a.z.b";

        try {
            // A null accessGroupId throws here, and the outer catch leaves the block all zeros. A
            // non-numeric entry is skipped by the inner catch, so "3,x,7" still yields two values.
            String[] groupIds = this.accessGroupId.split(",");
            int count = groupIds.length;
            int i = 0;
            while (i < count) {
                try {
                    groupBytes = ByteUtil.concat(new byte[][]{groupBytes, StringUtils.intToShortBytes(Integer.parseInt(groupIds[i]))});
                } catch (Exception e) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(groupError);
                    sb.append(e.getMessage());
                    FileLogger.logInfo(tag, sb.toString());
                }
                i++;
            }
        } catch (Exception e) {
            LogUtil.logError(e, LogUtil.newBuilder("Failed to parse access group id"), tag);
        }
        // the access group section is zero-padded to 32 bytes
        int padding = 32 - groupBytes.length;
        if (padding > 0) {
            groupBytes = ByteUtil.concat(new byte[][]{groupBytes, new byte[padding]});
        }
        sections[0] = groupBytes;

        byte[] startBytes;
        try {
            // The string is parsed as milliseconds, which may include a fraction, and truncated to
            // whole seconds: "90000" gives 90. A null or non-numeric value falls back to four zero
            // bytes.
            startBytes = StringUtils.intToBytes((int) (Double.valueOf(Double.parseDouble(this.startTime)).doubleValue() / 1000.0d));
        } catch (Exception e) {
            LogUtil.logError(e, LogUtil.newBuilder("Failed to parse start date"), tag);
            startBytes = new byte[]{0, 0, 0, 0};
        }
        sections[1] = startBytes;

        byte[] endBytes;
        try {
            endBytes = StringUtils.intToBytes((int) (Double.valueOf(Double.parseDouble(this.endTime)).doubleValue() / 1000.0d));
        } catch (Exception e) {
            LogUtil.logError(e, LogUtil.newBuilder("Failed to parse end date "), tag);
            endBytes = new byte[]{0, 0, 0, 0};
        }
        sections[2] = endBytes;
        return ByteUtil.concat(sections);
    }

    /**
     * Layout is type (1 byte), issue count (2 bytes from intToShortBytes), auth mode (1), auth
     * mode ex (1) and alphanumeric flag (1). Byte.parseByte rejects values outside -128 to 127, so
     * "200" leaves that byte 0.
     */
    public byte[] buildCardTypeData() {
        byte[] typeBytes = {0};
        byte[] issueCountBytes = {0, 0};
        byte[] alphanumericBytes = {0};
        try {
            typeBytes[0] = Byte.parseByte(this.cardType);
        } catch (Exception e) {
            LogUtil.logError(e, LogUtil.newBuilder("Failed to parse type data "), "c.h.a.a.z.b");
        }
        try {
            issueCountBytes = StringUtils.intToShortBytes(Integer.valueOf(this.issueCount).intValue());
        } catch (Exception e) {
            LogUtil.logError(e, LogUtil.newBuilder("Failed to parse issue count data "), "c.h.a.a.z.b");
        }
        try {
            alphanumericBytes[0] = Byte.parseByte(this.useAlphanumericId);
        } catch (Exception e) {
            LogUtil.logError(e, LogUtil.newBuilder("Failed to parse alphanumeric data "), "c.h.a.a.z.b");
        }

        byte[][] sections = new byte[5][];
        sections[0] = typeBytes;
        sections[1] = issueCountBytes;
        byte[] authModeBytes = {0};
        try {
            authModeBytes[0] = Byte.parseByte(this.cardAuthMode);
        } catch (Exception e) {
            LogUtil.logError(e, LogUtil.newBuilder("Failed to parse auth mode data "), "c.h.a.a.z.b");
        }
        sections[2] = authModeBytes;
        byte[] authModeExBytes = {0};
        try {
            authModeExBytes[0] = Byte.parseByte(this.authModeEx);
        } catch (Exception e) {
            LogUtil.logError(e, LogUtil.newBuilder("Failed to parse auth mode ex data "), "c.h.a.a.z.b");
        }
        sections[3] = authModeExBytes;
        sections[4] = alphanumericBytes;

        return ByteUtil.concat(sections);
    }

    /**
     * Flag 0 is Base64.DEFAULT. An invalid or null pin is caught and gives an empty array.
     */
    public byte[] decodePin() {
        byte[] pinBytes = new byte[0];
        try {
            return Base64.decode(this.pin, 0);
        } catch (Exception e) {
            LogUtil.logError(e, LogUtil.newBuilder("Failed to parse pin data "), "c.h.a.a.z.b");
            return pinBytes;
        }
    }

    public boolean hasPin() {
        String pin = this.pin;
        return pin != null && !pin.isEmpty();
    }

    public boolean isDualCard() {
        // Matches only the exact string "14". cardType must be non-null here, since nothing
        // catches the exception.
        return this.cardType.equals("14");
    }
}
