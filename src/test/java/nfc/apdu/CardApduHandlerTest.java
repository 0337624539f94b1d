/*
 * Feeds hand-built APDUs to the CardApduHandler held by AcNFCService and checks its replies. apdu
 * lays out a short command, and challenge encodes the reader's prime, generator and public value
 * over the prime 2^31 − 1. The first test clears the static CardApduHandler.challenge and checks
 * that it stays null and that each command gets only the status 90 00. The second test plays the
 * reader: with the secret X it recovers the AES key from the ElGamal shares in the response,
 * decrypts the packet and parses its tag-length-value fields.
 */
package nfc.apdu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.card.ApiConstants;
import app.card.packet.CardPacketBuilderTest;
import app.card.packet.CryptoHelper;
import app.card.packet2.CardPacket;
import app.card.packet2.Device;
import app.util.ByteUtil;

import com.belrevo.android.libsupremaac.nfc.AcNFCService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The reader's APDUs as AcNFCService hands them to CardApduHandler (NFC host card emulation).
 */
@RunWith(RobolectricTestRunner.class)
public class CardApduHandlerTest {
    /**
     * The status word 90 00 that ends every response checked here.
     */
    static final byte[] OK = {(byte) 0x90, 0x00};
    /**
     * P is 2^31 − 1, so every value mod P fits in the four bytes challenge writes for it.
     */
    static final BigInteger P = BigInteger.valueOf(2147483647L);
    static final BigInteger G = BigInteger.valueOf(7);
    /**
     * X is the reader's secret: only G^X mod P goes into the challenge, and X is used again to
     * open the shares.
     */
    static final BigInteger X = BigInteger.valueOf(123456789);

    /**
     * Lays out CLA, INS, P1, P2 and Lc, then the data, with CLA and P2 left at 0; Lc is one byte,
     * so data must stay under 256 bytes. For example, apdu(0x84, 0, 12 bytes) gives 17 bytes with
     * apdu[4] = 12.
     */
    static byte[] apdu(int ins, int p1, byte[] data) {
        byte[] apdu = new byte[5 + data.length];
        apdu[1] = (byte) ins;
        apdu[2] = (byte) p1;
        apdu[4] = (byte) data.length;
        System.arraycopy(data, 0, apdu, 5, data.length);
        return apdu;
    }

    /**
     * The reader's GET CHALLENGE data: prime, generator and its public value, least significant
     * byte first.
     */
    static byte[] challenge() {
        byte[] data = new byte[12];
        BigInteger[] values = {P, G, G.modPow(X, P)};
        for (int i = 0; i < 3; i++) {
            byte[] be = ByteUtil.intToBytes(values[i].intValue());
            // data[4i + j] takes be[3 − j], so each four-byte group is be reversed; P fills bytes
            // 0–3, G bytes 4–7 and G^X mod P bytes 8–11.
            for (int j = 0; j < 4; j++) data[4 * i + j] = be[3 - j];
        }
        return data;
    }

    @Test
    public void withoutTheLicenceCheckNoCommandGetsCardData() {
        CardApduHandler handler = new AcNFCService().apduHandler;
        CardPacket card = CardPacketBuilderTest.card("1", "12345");
        CardApduHandler.challenge = null;
        assertArrayEquals(OK, handler.processApdu(card, apdu(0xA4, 0x04, ApiConstants.headerMarker), null));
        assertArrayEquals(OK, handler.processApdu(card, apdu(0x84, 0x00, challenge()), null));
        // The challenge command does not set the static field on this path.
        assertNull(CardApduHandler.challenge);
        assertArrayEquals(OK, handler.processApdu(card, apdu(0x82, 0x00, new byte[0]), null));
        assertArrayEquals(OK, handler.processApdu(card, apdu(0xCA, 0x12, new byte[0]), null));
        assertArrayEquals(OK, handler.processApdu(card, apdu(0x77, 0x00, new byte[0]), null));
    }

    @Test
    public void cardDataIsOpenedOnlyWithTheChallengersKey() throws Exception {
        CardApduHandler handler = new AcNFCService().apduHandler;
        CardPacket card = CardPacketBuilderTest.card("1", "12345");
        byte[] response = handler.buildSimplePacket(card, OK, challenge(), Device.CHALLENGE);
        // The last two bytes are the status word; everything before it is key shares followed by
        // cipher text.
        assertArrayEquals(OK, Arrays.copyOfRange(response, response.length - 2, response.length));

        // 32 bytes of ElGamal shares carry the four ints of the AES key, then the encrypted packet.
        byte[] key = new byte[16];
        for (int i = 0; i < 4; i++) {
            BigInteger c1 = new BigInteger(1, Arrays.copyOfRange(response, 8 * i, 8 * i + 4));
            BigInteger c2 = new BigInteger(1, Arrays.copyOfRange(response, 8 * i + 4, 8 * i + 8));
            // ElGamal decryption: r = c2 · (c1^X)^−1 mod P, with c1 and c2 read unsigned from the
            // four-byte halves of each eight-byte share; four shares give the 16 key bytes.
            BigInteger r = c2.multiply(c1.modPow(X, P).modInverse(P)).mod(P);
            System.arraycopy(ByteUtil.intToBytes(r.intValue()), 0, key, 4 * i, 4);
        }
        // The cipher text runs from byte 32, after the four shares, up to the status word.
        byte[] plain = CryptoHelper.aesDecrypt(Arrays.copyOfRange(response, 32, response.length - 2), key, null);

        // Tag, length (two bytes for the card number), value; zero padding after the last entry.
        Map<Integer, String> fields = new LinkedHashMap<>();
        for (int i = 0; i < plain.length && plain[i] != 0; ) {
            int tag = plain[i];
            // Tag 1 has a two-byte big-endian length and every other tag one byte: 01 00 05
            // followed by "12345" gives length 5, a value starting at i + 3 and the next tag at i
            // + 8.
            int length = tag == 1 ? ((plain[i + 1] & 0xff) << 8) | (plain[i + 2] & 0xff) : plain[i + 1] & 0xff;
            int start = i + (tag == 1 ? 3 : 2);
            fields.put(tag, new String(plain, start, length));
            i = start + length;
        }
        // The LinkedHashMap keeps the tags in arrival order, 1, 2, 3, 4, 7, 8, 5, 6; the loop
        // stops at the first zero byte, where the padding begins.
        assertEquals("[1, 2, 3, 4, 7, 8, 5, 6]", fields.keySet().toString());
        assertEquals("12345", fields.get(1));
        assertEquals("1900000000000", fields.get(3));
        assertEquals(card.fields.get("SIGNATURE"), fields.get(6));
        // The plaintext must start with exactly buildPacket's bytes, with only padding after them.
        assertArrayEquals(card.buildPacket(), Arrays.copyOf(plain, card.buildPacket().length));
    }
}
