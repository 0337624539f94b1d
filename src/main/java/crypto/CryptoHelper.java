/*
 * Lazily created singleton that wraps ACExternalCore for elliptic-curve key generation and
 * shared-key derivation. The native calls fill fixed-size buffers that this class allocates: 40
 * bytes for a private key, 21 for a public key and 20 for a shared key. encryptAes adds AES-CBC
 * with zero padding on top of the platform Cipher. Failures come back as null rather than
 * exceptions.
 */
package crypto;

import ble.model.KeyPair2;

import com.belrevo.android.libsupremaac.utils.ACExternalCore;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoHelper {
    public static CryptoHelper instance = null;

    public static CryptoHelper getInstance() {
        if (instance == null) {
            instance = new CryptoHelper();
        }
        return instance;
    }

    public KeyPair2 generateKeyPair() {
        byte[] privateKey = new byte[40];
        byte[] publicKey = new byte[21];

        // Both buffers are filled in place, so their sizes must match what the core writes.
        ACExternalCore.getInstance().generateECCKey(privateKey, publicKey);

        return new KeyPair2(publicKey, privateKey);
    }

    public byte[] deriveSharedKey(byte[] privateKey, byte[] devicePublicKey) {
        byte[] sharedKey = new byte[20];
        int result = 0;

        result = ACExternalCore.getInstance().generateSharedKey(privateKey, devicePublicKey, sharedKey);
        // A result of 0 is treated as failure and gives null. Any other value returns the filled
        // buffer.
        if (result == 0) {
            return null;
        }

        return sharedKey;
    }

    /**
     * The padding target is the key length, not the 16-byte AES block. Example: 20 bytes of
     * plaintext with a 16-byte key become 32 bytes. Because NoPadding requires whole blocks, 16-
     * and 32-byte keys always line up. A 24-byte key can give a length that is not a multiple of
     * 16, and then doFinal throws and the method returns null. Empty input encrypts to an empty
     * array.
     */
    public byte[] encryptAes(byte[] plainBytes, byte[] encryptionKey, byte[] iv128) {
        byte[] minProcessBlock = plainBytes;
        int paddingLen = encryptionKey.length;

        // pad the plain text with zeros up to a multiple of the key length
        if ((minProcessBlock.length % paddingLen) != 0) {
            int extend = paddingLen - (minProcessBlock.length % paddingLen);
            paddingLen = minProcessBlock.length + extend;
        } else {
            paddingLen = minProcessBlock.length;
        }

        // A null IV is replaced by 16 zero bytes.
        if (iv128 == null) {
            iv128 = new byte[16];
        }

        byte[] paddingPlainBytes = new byte[paddingLen];
        System.arraycopy(minProcessBlock, 0, paddingPlainBytes, 0, minProcessBlock.length);

        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(encryptionKey, "AES"),
                    new IvParameterSpec(iv128));

            return cipher.doFinal(paddingPlainBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
