/*
 * Builds byte packets from the string fields of a CardPacket, using keys and one-time-password
 * bytes. deriveKeys makes a new ECC key pair and a shared key, and the first 16 shared-key bytes
 * become the AES key. buildCardPacket then takes one of two paths. Encoding type 0 gives a static
 * packet: card data XORed with the OTP. Any other type gives a length-prefixed, AES-encrypted body
 * behind the new public key. buildAppPacket builds that encrypted body without the OTP, and
 * buildPacketBody returns the plain body with an OTP seeded by the device address.
 */
package app.card.packet;

import android.util.Log;

import app.card.packet2.CardPacket;
import app.util.ByteUtil;

import java.util.Arrays;
import java.util.HashMap;

public class CardPacketBuilder {

    /**
     * Created lazily by getInstance without synchronization; the constructor is public, so other
     * instances can also exist.
     */
    public static CardPacketBuilder instance;

    public static CardPacketBuilder getInstance() {
        if (instance == null) {
            instance = new CardPacketBuilder();
        }
        return instance;
    }

    public CardPacketBuilder(){
        // key agreement run once with zero-filled keys
        byte[] tmpPublicKey = new byte[40];
        byte[] tmpPrivateKey = new byte[21];
        // The returned value is discarded.
        CryptoHelper.deriveSharedKey(tmpPublicKey, tmpPrivateKey);
    }

    /**
     * 카드 패킷을 생성
     */
    public byte[] buildCardPacket(CardPacket cardPacket, long timestamp, byte[] privateKey, byte[] bleDeviceAddress) {

        final String TAG = "c.h.a.a.a0.g";
        byte[] cPacket = null;
        byte[] publicKey = null;
        byte[] sharedKey = null;

        try {
            // A missing or non-numeric CARD_ENCODING_TYPE throws here, so the catch returns null
            // before any key work.
            int encodingType = Integer.parseInt(cardPacket.fields.get("CARD_ENCODING_TYPE"));
            // Each call makes a new key pair, so publicKey and aesKey differ per packet. A null
            // privateKey gives a null map, leaving sharedKey null, so the copy below throws and
            // the method returns null.
            HashMap keySet = deriveKeys(privateKey);

            if (keySet != null) {
                sharedKey = (byte[]) keySet.get("sharedKey");
                publicKey = (byte[]) keySet.get("publicKey");
            }

            // AES128 Key Maker
            byte[] aesKey = Arrays.copyOfRange(sharedKey, 0, 16);

            // card packet make
            if (cardPacket.tomInfo != null) {

                // Packets carrying tomInfo are not built; callers get null, the same as on
                // failure.
                return null;

            } else {

                // Static Packet
                if (encodingType == 0) {

                    byte[] cardData = ByteUtil.hexToBytes(cardPacket.fields.get("CARD_DATA"));

                    // serial copied into a 16-byte buffer for the OTP
                    byte[] otpSeed = new byte[16];
                    // Fills the zero-padded 16-byte seed. A shorter address leaves trailing zeros,
                    // and one longer than 16 bytes throws, which ends in a null return.
                    for (int i = 0; i < bleDeviceAddress.length; i++) {
                        otpSeed[i] = bleDeviceAddress[i];
                    }

                    long otpKey = OtpDataProvider.getInstance().getOtpData(otpSeed, timestamp);
                    byte[] otpData = ByteUtil.intToBytes((int) otpKey);
                    // The OTP is cut to an int and byte-reversed; all three OTP paths in this
                    // class convert it the same way.
                    ByteUtil.reverse(otpData);

                    // Layout is a leading zero byte, the OTP bytes in clear, then the XORed data.
                    // This packet is neither AES-encrypted nor prefixed with the public key, yet
                    // key derivation above must still succeed.
                    byte[] encryptPreData = new byte[]{0};
                    byte[] encryptData = new byte[cardData.length];

                    // XOR the card data with the repeating OTP bytes
                    int j = 0;
                    for (int i = 0; i < cardData.length; i++) {
                        encryptData[i] = (byte) (cardData[i] ^ otpData[j++]);

                        // Wrapping j repeats the OTP: with a 4-byte OTP, card byte 4 is XORed with
                        // OTP byte 0 again. An empty CARD_DATA gives an empty encryptData.
                        if (j == otpData.length) {
                            j = 0;
                        }
                    }

                    cPacket = ByteUtil.concat(encryptPreData, otpData, encryptData);

                }
                // Dynamic Packet
                else {

                    // card data
                    byte[] cardInfoSegment01 = ByteUtil.encodeValue(ByteUtil.encodeValue(Integer.parseInt(cardPacket.fields.get("CARD_ENCODING_TYPE"))).length);
                    // Segment 2 is the encoded encoding type; the segment before it holds the
                    // length of that encoding.
                    byte[] cardInfoSegment02 = ByteUtil.encodeValue(Integer.parseInt(cardPacket.fields.get("CARD_ENCODING_TYPE")));
                    // Counts 256-character blocks in the CARD_DATA_BIT text, plus one: "26" has
                    // length 2, giving 2/256+1 = 1.
                    byte[] cardInfoSegment03 = ByteUtil.encodeValue(cardPacket.fields.get("CARD_DATA_BIT").length() / 256 + 1);
                    // Converts the bit count to whole bytes, rounding down: "26" gives 3.
                    byte[] cardInfoSegment04 = ByteUtil.encodeValue(Integer.parseInt(cardPacket.fields.get("CARD_DATA_BIT")) / 8);
                    // Byte length of segment 6, built from the same concatenation; both
                    // expressions must stay identical or the prefix will not match. A null field
                    // is concatenated as the text "null".
                    byte[] cardInfoSegment05 = ByteUtil.encodeValue((cardPacket.fields.get("CARD_DATA") + cardPacket.fields.get("START_DATE_EPOCH") + cardPacket.fields.get("END_DATE_EPOCH") + cardPacket.fields.get("REFRESH")+ cardPacket.fields.get("CARD_DATA_BIT")+ cardPacket.fields.get("CARD_ENCODING_TYPE")+ cardPacket.fields.get("FORMAT_CODE")).getBytes().length);
                    byte[] cardInfoSegment06 = (cardPacket.fields.get("CARD_DATA") + cardPacket.fields.get("START_DATE_EPOCH") + cardPacket.fields.get("END_DATE_EPOCH") + cardPacket.fields.get("REFRESH")+ cardPacket.fields.get("CARD_DATA_BIT")+ cardPacket.fields.get("CARD_ENCODING_TYPE")+ cardPacket.fields.get("FORMAT_CODE")).getBytes();

                    // check value
                    byte[] checkValueSegment = cardPacket.getCheckValue();
                    // The check value gets a length prefix in the same way as the card fields.
                    byte[] checkValueBody = ByteUtil.encodeValue(checkValueSegment.length);

                    // OTP Data
                    long otpKey = OtpDataProvider.getInstance().getOtpData(aesKey, timestamp);

                    // In this path the OTP seed is the AES key, not the device address.
                    byte[] otpSegment = ByteUtil.intToBytes((int) otpKey);
                    ByteUtil.reverse(otpSegment);

                    // packet
                    byte[] appPacket = ByteUtil.concat(cardInfoSegment01, cardInfoSegment02, cardInfoSegment03, cardInfoSegment04, cardInfoSegment05, cardInfoSegment06, checkValueBody, checkValueSegment, ByteUtil.encodeValue(otpSegment.length), otpSegment);
                    // aesKey is passed as both the second and the third argument.
                    byte[] encAppPacket = CryptoHelper.aesEncrypt(appPacket, aesKey, aesKey);
                    // The public key of the new pair, whose private half produced the shared key,
                    // is placed before the ciphertext.
                    cPacket = ByteUtil.concat(publicKey, encAppPacket);

                }

                return cPacket;

            }

        } catch (Exception e) {
            // Any exception, from missing keys or bad field numbers alike, ends in a logged null
            // return.
            Log.e(TAG, "cardPacket Build failure : " + e.getMessage());
            return null;
        }

    }

    /**
     * apk용 카드 패킷을 생성
     */
    public byte[] buildAppPacket(CardPacket cardPacket, byte[] privateKey) {

        final String TAG = "c.h.a.a.a0.g";
        byte[] cPacket = null;
        byte[] publicKey = null;
        byte[] sharedKey = null;

        try {

            // Same key derivation and body as the dynamic path of buildCardPacket, but with no OTP
            // segment, so the output depends on neither time nor device address.
            HashMap keySet = deriveKeys(privateKey);

            if (keySet != null) {
                sharedKey = (byte[]) keySet.get("sharedKey");
                publicKey = (byte[]) keySet.get("publicKey");
            }

            // AES128 Key Maker
            byte[] aesKey = Arrays.copyOfRange(sharedKey, 0, 16);

            // card data
            byte[] cardInfoSegment01 = ByteUtil.encodeValue(ByteUtil.encodeValue(Integer.parseInt(cardPacket.fields.get("CARD_ENCODING_TYPE"))).length);
            byte[] cardInfoSegment02 = ByteUtil.encodeValue(Integer.parseInt(cardPacket.fields.get("CARD_ENCODING_TYPE")));
            byte[] cardInfoSegment03 = ByteUtil.encodeValue(cardPacket.fields.get("CARD_DATA_BIT").length() / 256 + 1);
            byte[] cardInfoSegment04 = ByteUtil.encodeValue(Integer.parseInt(cardPacket.fields.get("CARD_DATA_BIT")) / 8);
            byte[] cardInfoSegment05 = ByteUtil.encodeValue((cardPacket.fields.get("CARD_DATA") + cardPacket.fields.get("START_DATE_EPOCH") + cardPacket.fields.get("END_DATE_EPOCH") + cardPacket.fields.get("REFRESH")+ cardPacket.fields.get("CARD_DATA_BIT")+ cardPacket.fields.get("CARD_ENCODING_TYPE")+ cardPacket.fields.get("FORMAT_CODE")).getBytes().length);
            byte[] cardInfoSegment06 = (cardPacket.fields.get("CARD_DATA") + cardPacket.fields.get("START_DATE_EPOCH") + cardPacket.fields.get("END_DATE_EPOCH") + cardPacket.fields.get("REFRESH")+ cardPacket.fields.get("CARD_DATA_BIT")+ cardPacket.fields.get("CARD_ENCODING_TYPE")+ cardPacket.fields.get("FORMAT_CODE")).getBytes();
            byte[] packetBody = ByteUtil.concat(cardInfoSegment01, cardInfoSegment02, cardInfoSegment03, cardInfoSegment04, cardInfoSegment05, cardInfoSegment06);

            byte[] appPacket = packetBody;

            byte[] checkSegment = cardPacket.getCheckValue();
            byte[] checkBody = ByteUtil.encodeValue(checkSegment.length);

            // The check value and its length prefix follow the card fields.
            appPacket = ByteUtil.concat(appPacket, checkBody, checkSegment);

            // packet
            byte[] encAppPacket = CryptoHelper.aesEncrypt(appPacket, aesKey, aesKey);

            cPacket = ByteUtil.concat(publicKey, encAppPacket);

            return cPacket;

        } catch (Exception e) {
            Log.e(TAG, "cardPacket Build failure : " + e.getMessage());
            return null;
        }

    }

    /**
     * 카드 패킷을 생성에 필요한 key를 생성
     */
    public final HashMap deriveKeys(byte[] privateKey) {

        //Create a public and private key pair
        HashMap keySet = null;

        // A null privateKey skips generation and returns null, which both builders turn into a
        // null packet through their catch.
        if (privateKey != null) {
            // Generate a key pair and derive the shared key from its private key
            keySet = CryptoHelper.generateEccKeyPair();
            byte[] smallPublicKey = (byte[]) keySet.get("publicKey");

            // Takes the caller's key and the new private key; the result is added to the same map
            // under sharedKey, next to publicKey and privateKey.
            byte[] sharedKey = CryptoHelper.deriveSharedKey(privateKey, (byte[]) keySet.get("privateKey"));
            keySet.put("sharedKey", sharedKey);

        }

        return keySet;
    }

    /**
     * Produces the unencrypted dynamic body with the OTP seeded by the raw, unpadded address.
     * There is no try/catch, so parse errors reach the caller.
     */
    public byte[] buildPacketBody(long timestamp, byte[] bleDeviceAddress, CardPacket cardPacket) {

        byte[] packetBody = null;

        // card data
        byte[] cardInfoSegment01 = ByteUtil.encodeValue(ByteUtil.encodeValue(Integer.parseInt(cardPacket.fields.get("CARD_ENCODING_TYPE"))).length);
        byte[] cardInfoSegment02 = ByteUtil.encodeValue(Integer.parseInt(cardPacket.fields.get("CARD_ENCODING_TYPE")));
        byte[] cardInfoSegment03 = ByteUtil.encodeValue(cardPacket.fields.get("CARD_DATA_BIT").length() / 256 + 1);
        byte[] cardInfoSegment04 = ByteUtil.encodeValue(Integer.parseInt(cardPacket.fields.get("CARD_DATA_BIT")) / 8);
        byte[] cardInfoSegment05 = ByteUtil.encodeValue((cardPacket.fields.get("CARD_DATA") + cardPacket.fields.get("START_DATE_EPOCH") + cardPacket.fields.get("END_DATE_EPOCH") + cardPacket.fields.get("REFRESH")+ cardPacket.fields.get("CARD_DATA_BIT")+ cardPacket.fields.get("CARD_ENCODING_TYPE")+ cardPacket.fields.get("FORMAT_CODE")).getBytes().length);
        byte[] cardInfoSegment06 = (cardPacket.fields.get("CARD_DATA") + cardPacket.fields.get("START_DATE_EPOCH") + cardPacket.fields.get("END_DATE_EPOCH") + cardPacket.fields.get("REFRESH")+ cardPacket.fields.get("CARD_DATA_BIT")+ cardPacket.fields.get("CARD_ENCODING_TYPE")+ cardPacket.fields.get("FORMAT_CODE")).getBytes();
        packetBody = ByteUtil.concat(cardInfoSegment01, cardInfoSegment02, cardInfoSegment03, cardInfoSegment04, cardInfoSegment05, cardInfoSegment06);

        // check value
        byte[] checkSegment = cardPacket.getCheckValue();
        byte[] checkBody = ByteUtil.encodeValue(checkSegment.length);
        packetBody = ByteUtil.concat(packetBody, checkBody, checkSegment);

        // OTP Data
        long otpKey = OtpDataProvider.getInstance().getOtpData(bleDeviceAddress, timestamp);

        byte[] otpData = ByteUtil.intToBytes((int) otpKey);

        ByteUtil.reverse(otpData);

        // The OTP bytes are length-prefixed like every other segment.
        packetBody = ByteUtil.concat(packetBody, ByteUtil.encodeValue(otpData.length));
        packetBody = ByteUtil.concat(packetBody, otpData);

        return packetBody;
    }

}
