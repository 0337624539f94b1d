package app.card.packet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.util.Base64;

import app.card.packet2.CardPacket;
import app.util.ByteUtil;
import ble.model.KeyPair2;

import com.google.gson.internal.LinkedTreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;

/**
 * The card packets a reader receives (NFC ECC exchange, BLE auth read), opened the way the reader
 * opens them: ECDH with the phone's nonce key, AES with the first 16 shared bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class CardPacketBuilderTest {

    public static CardPacket card(String encType, String cardNumber) {
        byte[] signature = new byte[48];
        for (int i = 0; i < signature.length; i++) signature[i] = (byte) (i + 1);
        signature[3] = 30;
        LinkedTreeMap<String, Object> data = new LinkedTreeMap<>();
        data.put("cardNumber", cardNumber);
        data.put("startDate", 1.6E12);
        data.put("endDate", 1.9E12);
        data.put("refresh", 30.0);
        data.put("formatCode", "F1");
        data.put("signature", Base64.encodeToString(signature, Base64.NO_WRAP));
        data.put("cardNumberBit", 26.0);
        data.put("encType", encType);
        HashMap<String, Object> record = new HashMap<>();
        record.put("cardData", data);
        record.put("cardType", "1");
        return new CardPacket(record);
    }

    static byte[] open(byte[] packet, KeyPair2 reader) throws Exception {
        // KeyPair2 holds the 40-byte public key in privateKey and the scalar in publicKey.
        byte[] shared = CryptoHelper.deriveSharedKey(Arrays.copyOf(packet, 40), reader.publicKey);
        byte[] key = Arrays.copyOf(shared, 16);
        return CryptoHelper.aesDecrypt(Arrays.copyOfRange(packet, 40, packet.length), key, key);
    }

    @Test
    public void eccPacketOpensOnlyWithTheReadersKey() throws Exception {
        CardPacket card = card("1", "12345");
        KeyPair2 reader = crypto.CryptoHelper.getInstance().generateKeyPair();
        byte[] packet = CardPacketBuilder.getInstance().buildAppPacket(card, reader.privateKey);

        byte[] plain = open(packet, reader);
        // encoding type (length 1, value 1), bit count block 1, 26 bits -> 3 bytes, then the text
        assertArrayEquals(new byte[]{1, 1, 1, 3}, Arrays.copyOf(plain, 4));
        String text = "12345" + "1600000000000" + "1900000000000" + "30" + "26" + "1" + "F1";
        assertEquals(text.length(), plain[4]);
        assertEquals(text, new String(plain, 5, text.length()));
        int at = 5 + text.length();
        // the check value: 20 bytes ending at 4 + signature[3], then the signature's last 20
        assertEquals(40, plain[at]);
        byte[] check = Arrays.copyOfRange(plain, at + 1, at + 41);
        assertArrayEquals(card.getCheckValue(), check);
        assertEquals(15, check[0]);
        assertEquals(48, check[39]);

        KeyPair2 other = crypto.CryptoHelper.getInstance().generateKeyPair();
        assertFalse(new String(open(packet, other)).contains(text));
    }

    @Test
    public void bleAuthPacketCarriesTheOtpOfTheReadersTime() throws Exception {
        long time = 1700000000L;
        OtpDataProvider otp = OtpDataProvider.getInstance();

        // Dynamic cards: the packet ends with the 4-byte OTP (least significant first) of the
        // shared key at the reader's time.
        KeyPair2 reader = crypto.CryptoHelper.getInstance().generateKeyPair();
        CardPacket dynamic = card("1", "12345");
        byte[] auth = CardPacketBuilder.getInstance().buildCardPacket(dynamic, time, reader.privateKey, new byte[4]);
        byte[] plain = open(auth, reader);
        byte[] shared = CryptoHelper.deriveSharedKey(Arrays.copyOf(auth, 40), reader.publicKey);
        int end = 5 + plain[4] + 1 + 40;
        assertEquals(4, plain[end]);
        byte[] sent = Arrays.copyOfRange(plain, end + 1, end + 5);
        ByteUtil.reverse(sent);
        assertEquals(otp.getOtpData(Arrays.copyOf(shared, 16), time), ByteUtil.toInt(sent) & 0xFFFFFFFFL);
        assertNotEquals(otp.getOtpData(Arrays.copyOf(shared, 16), time + 30), ByteUtil.toInt(sent) & 0xFFFFFFFFL);

        // Static cards: 0, the OTP of the reader's serial, then the card number XORed with it.
        byte[] serial = {0x00, 0x01, (byte) 0xE2, 0x40};
        byte[] packet = CardPacketBuilder.getInstance().buildCardPacket(card("0", "A1B2C3D4E5"), time, reader.privateKey, serial);
        assertEquals(0, packet[0]);
        byte[] otpBytes = ByteUtil.intToBytes((int) otp.getOtpData(Arrays.copyOf(serial, 16), time));
        ByteUtil.reverse(otpBytes);
        assertArrayEquals(otpBytes, Arrays.copyOfRange(packet, 1, 5));
        byte[] number = Arrays.copyOfRange(packet, 5, packet.length);
        for (int i = 0; i < number.length; i++) number[i] ^= otpBytes[i % 4];
        assertEquals("a1b2c3d4e5", ByteUtil.toHex(number));
    }
}
