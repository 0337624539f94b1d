package crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.card.packet.OtpDataProvider;
import ble.model.KeyPair2;

import org.junit.Test;

import java.util.Arrays;

/**
 * The SDK's crypto core as the app reaches it: ECDH key agreement through CryptoHelper and the
 * card packet OTP through OtpDataProvider.
 */
public class KeyAgreementTest {

    @Test
    public void bothSidesAgreeOnTheSharedKey() {
        CryptoHelper helper = CryptoHelper.getInstance();
        // KeyPair2 keeps the 40-byte public key in privateKey and the 21-byte scalar in publicKey,
        // and deriveSharedKey takes them in that order.
        KeyPair2 phone = helper.generateKeyPair();
        KeyPair2 reader = helper.generateKeyPair();

        byte[] onPhone = helper.deriveSharedKey(reader.privateKey, phone.publicKey);
        byte[] onReader = helper.deriveSharedKey(phone.privateKey, reader.publicKey);
        assertEquals(20, onPhone.length);
        assertArrayEquals(onPhone, onReader);

        byte[] withOther = helper.deriveSharedKey(helper.generateKeyPair().privateKey, phone.publicKey);
        assertFalse(Arrays.equals(onPhone, withOther));
        // A key that is no point of the curve gives no shared key.
        assertNull(helper.deriveSharedKey(new byte[40], phone.publicKey));
    }

    @Test
    public void otpFollowsKeyAndTime() {
        OtpDataProvider otp = OtpDataProvider.getInstance();
        byte[] key = "0123456789abcdef".getBytes();

        long now = otp.getOtpData(key, 1700000000L);
        assertEquals(now, otp.getOtpData(key.clone(), 1700000000L));
        assertNotEquals(now, otp.getOtpData(key, 1700000001L));
        assertNotEquals(now, otp.getOtpData("fedcba9876543210".getBytes(), 1700000000L));
        assertTrue(now >= 0 && now <= Integer.MAX_VALUE);
    }
}
