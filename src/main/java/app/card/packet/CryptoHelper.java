/*
 * Provides the crypto for card packets: an RSA key pair held in the Android keystore, AES-CBC
 * without padding, native ECC key agreement, and payload building. initKeyStore must succeed
 * first, because it fills the static keyPair that the RSA and string methods read. Before that,
 * rsaEncrypt and rsaDecrypt return null, and encryptString and decryptToString fail and return
 * null. buildPayload draws a random 16-byte value and uses it as the AES key for the input. It
 * then carries that value either as four encoded shares or RSA-encrypted under a supplied public
 * key.
 */
package app.card.packet;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import app.card.packet2.Device;
import app.util.LogUtil;
import app.util.ByteUtil;

import com.belrevo.android.libsupremaac.utils.ACExternalCore;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoHelper {

    /**
     * Stays null until initKeyStore succeeds. It is shared by every method that reads the RSA
     * pair.
     */
    public static KeyPair keyPair;

    /**
     * Creates the key under its alias on first use. Later calls rebuild the pair from the stored
     * private key and its certificate's public key. Any exception, or a stored key that is not a
     * PrivateKey, yields false.
     */
    public static boolean initKeyStore(Context context) {
        boolean initialized = false;
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The keystore must be loaded before it can be queried for the alias.
            keyStore.load(null);

            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance( "RSA", "AndroidKeyStore");
            if (keyPairGenerator == null) return false;
            String keyBaseName = "AcMaster";

            // A key is generated only when the alias is absent. Later runs reuse it, so data from
            // encryptString stays decryptable, because its AES key comes from this public key.
            if (!keyStore.containsAlias(keyBaseName)) {
                Calendar start = Calendar.getInstance();
                start.set(Calendar.YEAR, 2000);
                Calendar end = Calendar.getInstance();
                end.set(Calendar.YEAR, 3000);
                // Builds a 2048-bit key with exponent F4 (65537) and PKCS1 encryption padding.
                // This matches the "RSA/ECB/PKCS1Padding" cipher used by rsaEncrypt and
                // rsaDecrypt.
                KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
                        keyBaseName,
                        KeyProperties.PURPOSE_ENCRYPT|KeyProperties.PURPOSE_DECRYPT|KeyProperties.PURPOSE_SIGN|KeyProperties.PURPOSE_VERIFY)
                        .setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4))
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                        .setDigests(KeyProperties.DIGEST_SHA512, KeyProperties.DIGEST_SHA384, KeyProperties.DIGEST_SHA256)
                        .setUserAuthenticationRequired(false)
                        .build();

                keyPairGenerator.initialize(spec);
                keyPair = keyPairGenerator.generateKeyPair();
            }
            else {
                // The Android keystore takes no password, hence null.
                Key key = keyStore.getKey(keyBaseName, null);
                if (key instanceof PrivateKey) {
                    // Get certificate of public key
                    Certificate cert = keyStore.getCertificate(keyBaseName);
                    // Get public key
                    PublicKey publicKey = cert.getPublicKey();
                    // Return a key pair
                    keyPair = new KeyPair(publicKey, (PrivateKey) key);
                }
                else
                    return false;
            }
            initialized = true;
        } catch (Exception e) {
            return false;
        }

        return initialized;
    }
    /**
     * With a 2048-bit key and PKCS1 padding, the input may be at most 245 bytes (256 - 11). Longer
     * text throws IllegalBlockSizeException. The output is always 256 bytes. The string is encoded
     * with the platform default charset.
     */
    public static byte[] rsaEncrypt(String s) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        if (keyPair == null || s == null) return null;
        PublicKey publicKey = keyPair.getPublic();
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] encryptedBytes = cipher.doFinal(s.getBytes());
        LogUtil.logBytes(encryptedBytes, LogUtil.joinMessage("rsa_encrypt : ", String.valueOf(encryptedBytes.length), " / "));

        return encryptedBytes;
    }
    public static byte[] encryptString(String s) {
        byte[] encryptedData = null;


        try {

            // AES key and IV are taken from the tail of the encoded public key
            byte[] encodedPublic = keyPair.getPublic().getEncoded();

            // Example: a 2048-bit RSA key with exponent 65537 encodes to 294 bytes. tempKeySize is
            // then 293, so the AES key is bytes 261..292 (32 bytes, AES-256) and the IV is bytes
            // 245..260 (16 bytes). The last byte is never used.
            int tempKeySize = encodedPublic.length -1;

            int tempKeyStartIndex = tempKeySize - 32;
            byte[] tempKeyValue = Arrays.copyOfRange(encodedPublic, tempKeyStartIndex, tempKeySize);
            byte[] aesIV = Arrays.copyOfRange(encodedPublic, tempKeySize - 48, tempKeyStartIndex);
            // aesEncrypt pads with zero bytes to a multiple of the 32-byte key length, which is
            // also a multiple of the 16-byte AES block.
            encryptedData = CryptoHelper.aesEncrypt(s.getBytes(), tempKeyValue, aesIV);

        } catch(Exception e) {
            LogUtil.logWarning(e, LogUtil.newMessage("Failed to get aes encryption "), "c.h.a.a.a0.c");

        }

        return encryptedData;
    }

    public static String decryptToString(byte[] tempEncryptedData) {
        String decryptedData = null;
        try {

            // AES key and IV are taken from the tail of the encoded public key
            byte[] encodedPublic = keyPair.getPublic().getEncoded();

            // Derives the same key and IV as encryptString, so the two methods round-trip only
            // while keyPair holds the same public key.
            int tempKeySize = encodedPublic.length -1;

            int tempKeyStartIndex = tempKeySize - 32;
            byte[] tempKeyValue = Arrays.copyOfRange(encodedPublic, tempKeyStartIndex, tempKeySize);
            byte[] aesIV = Arrays.copyOfRange(encodedPublic, tempKeySize - 48, tempKeyStartIndex);


            // Ciphertext whose length is not a multiple of 16 throws here; the catch below turns
            // that into null.
            byte[] decryptedBytes = CryptoHelper.aesDecrypt(tempEncryptedData, tempKeyValue, aesIV);
            String temDecryptString = new String(decryptedBytes);

            // trim removes the zero-byte padding added by aesEncrypt, since it strips characters
            // up to U+0020. It also drops any real leading or trailing whitespace.
            return temDecryptString.trim();
        } catch(Exception e) {
            LogUtil.logWarning(e, LogUtil.newMessage("Failed to get aes decryption "), "c.h.a.a.a0.c");

        }
        return null;
    }

    /**
     * The private key never leaves the keystore. Data not encrypted with the matching public key
     * fails with BadPaddingException. The result uses the platform default charset.
     */
    public static String rsaDecrypt(byte[] bytes) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        if (keyPair == null || bytes == null) return null;
        PrivateKey privateKey = keyPair.getPrivate();
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] decryptedBytes = cipher.doFinal(bytes);

        return new String(decryptedBytes);
    }

    /**
     * Android's Base64.DEFAULT inserts line breaks, and decryptBase64Rsa's decode accepts them.
     * Checked crypto exceptions are printed and give null.
     */
    public static String encryptBase64Rsa(String s) {
        String encrypted = null;
        try {
            byte[] encryptedBytes = rsaEncrypt(s);
            encrypted = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        return encrypted;
    }

    /**
     * Reverses encryptBase64Rsa. Checked crypto exceptions are printed and give null.
     */
    public static String decryptBase64Rsa(String encrypted){

        String decrypted = null;

        try {
            byte[] decoded = Base64.decode(encrypted, Base64.DEFAULT);
            decrypted = rsaDecrypt(decoded);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        return decrypted;
    }

    /**
     * ACExternalCore's generateECCKey fills a 40-byte public buffer and a 21-byte private buffer.
     * They are returned under the keys "publicKey" and "privateKey".
     */
    public static HashMap<String, byte[]> generateEccKeyPair() {
        byte[] pubkey = new byte[40];
        byte[] prikey = new byte[21];

        ACExternalCore.a().generateECCKey(pubkey, prikey);

        HashMap<String, byte[]> keyPair = new HashMap<>();
        keyPair.put("publicKey", pubkey);
        keyPair.put("privateKey", prikey);

        return keyPair;
    }

    /**
     * A result of 0 from generateSharedKey counts as failure and returns null. Any other result
     * returns the 20-byte sharedKey buffer.
     */
    public static byte[] deriveSharedKey(byte[] publicKey, byte[] privateKeyToUse) {
        byte[] sharedKey = new byte[20];
        int res = ACExternalCore.a().generateSharedKey(publicKey, privateKeyToUse, sharedKey);

        if (res == 0) {
            LogUtil.logWarning(new IllegalStateException("generateSharedKey returned " + res),
                    LogUtil.newMessage("Failed to generate shaed key, pub : " + ByteUtil.toHex(publicKey)), "c.h.a.a.a0.c");
            return null;
        }

        return sharedKey;
    }

    /**
     * Pads the input to a multiple of the key length, not the block size. Example: 20 bytes with a
     * 16-byte key gives 20 % 16 = 4, so 12 zero bytes are added for 32. A 32-byte input with a
     * 32-byte key is not padded. An empty input gives an empty result. A key that is not 16, 24 or
     * 32 bytes makes init throw, which yields null.
     */
    public static byte[] aesEncrypt(byte[] ori, byte[] key, byte[] iv) {

        int altSizeOri = ori.length;
        int altSizeKey = key.length;

        int paddedSize = altSizeOri;
        if (altSizeOri % altSizeKey != 0) {
            paddedSize += altSizeKey - (altSizeOri % altSizeKey);
        }

        // generate empty iv if null
        iv = (iv != null) ? iv : new byte[16];
        // A new Java array is zero-filled, so the padding is zero bytes.
        byte[] oriWithPadding = new byte[paddedSize];
        System.arraycopy(ori, 0, oriWithPadding, 0, ori.length);


        try {
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
            byte[] altEncrypted = cipher.doFinal(oriWithPadding);

            return altEncrypted;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Removes no padding; callers strip the trailing zeros. Unlike aesEncrypt, it throws on
     * failure instead of returning null. A null IV becomes a 16-byte zero IV, matching aesEncrypt.
     */
    public static byte[] aesDecrypt(byte[] encoded, byte[] key, byte[] iv) throws Exception {

        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");

        int keySize = key.length;
        iv = (iv != null) ? iv : new byte[16];

        IvParameterSpec ivParams = new IvParameterSpec(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParams);
        byte[] original = cipher.doFinal(encoded);

        return original;
    }

    /**
     * Each of the four values m is encoded with a fresh random k as the pair g^k mod p and y^k·m
     * mod p. The 32-byte output holds four 8-byte pairs, big-endian. Example: p=23, g=5, y=8, k=6,
     * m=10 gives 5^6 mod 23 = 8 and (8^6 mod 23)·10 mod 23 = 13·10 mod 23 = 15, so bytes 0..7 hold
     * 8 and 15.
     */
    public static byte[] encodeShares(BigInteger prime, BigInteger generator, BigInteger pubKey, int product, int quotient, int remainder, int floatRemainder) {
        SecureRandom srand = new SecureRandom();
        byte[] encodedShares = new byte[32];

        // nextInt needs a positive bound, so the prime must fit in 1..Integer.MAX_VALUE.
        // buildPayload rejects values at or below zero. Every result is below p, so intValue keeps
        // it exact.
        int rand = srand.nextInt(prime.intValue());

		BigInteger genPowered = BigInteger.valueOf(rand);
		BigInteger pre2 = generator.modPow(genPowered, prime);

        BigInteger inpsub1 = BigInteger.valueOf(product);
        BigInteger pre3 = pubKey.modPow(genPowered, prime);
        BigInteger pre4 = pre3.multiply(inpsub1);
        BigInteger output1 = pre4.mod(prime);

        // putInt writes big-endian, whereas parseBigIntegers reads its input little-endian.
        System.arraycopy(ByteBuffer.allocate(4).putInt(pre2.intValue()).array(), 0, encodedShares, 0, 4);
        System.arraycopy(ByteBuffer.allocate(4).putInt(output1.intValue()).array(), 0, encodedShares, 4, 4);

        genPowered = BigInteger.valueOf(srand.nextInt(prime.intValue()));
        pre2 = generator.modPow(genPowered, prime);
        BigInteger inpsub2 = BigInteger.valueOf(quotient);
        pre3 = pubKey.modPow(genPowered, prime);
        pre4 = pre3.multiply(inpsub2);
        BigInteger output2 = pre4.mod(prime);

        System.arraycopy(ByteBuffer.allocate(4).putInt(pre2.intValue()).array(), 0, encodedShares, 8, 4);
        System.arraycopy(ByteBuffer.allocate(4).putInt(output2.intValue()).array(), 0, encodedShares, 12, 4);

        genPowered = BigInteger.valueOf(srand.nextInt(prime.intValue()));
        pre2 = generator.modPow(genPowered, prime);
        BigInteger inpsub3 = BigInteger.valueOf(remainder);
        pre3 = pubKey.modPow(genPowered, prime);
        pre4 = pre3.multiply(inpsub3);
        BigInteger output3 = pre4.mod(prime);

        System.arraycopy(ByteBuffer.allocate(4).putInt(pre2.intValue()).array(), 0, encodedShares, 16, 4);
        System.arraycopy(ByteBuffer.allocate(4).putInt(output3.intValue()).array(), 0, encodedShares, 20, 4);

        genPowered = BigInteger.valueOf(srand.nextInt(prime.intValue()));
        pre2 = generator.modPow(genPowered, prime);
        BigInteger inpsub4 = BigInteger.valueOf(floatRemainder);
        pre3 = pubKey.modPow(genPowered, prime);
        pre4 = pre3.multiply(inpsub4);
        BigInteger output4 = pre4.mod(prime);

        System.arraycopy(ByteBuffer.allocate(4).putInt(pre2.intValue()).array(), 0, encodedShares, 24, 4);
        System.arraycopy(ByteBuffer.allocate(4).putInt(output4.intValue()).array(), 0, encodedShares, 28, 4);

        return encodedShares;
    }

    /**
     * Draws four values in [0, seed) and writes them big-endian into bytes 0..15 of ivToUpdate.
     * The array must therefore be at least 16 bytes long, and seed must be positive. The same
     * values are returned in the same order.
     */
    public static RandomIndices generateRandomIndices(Random random, Integer seed, byte[] ivToUpdate) {
        Integer r1 = random.nextInt(seed);
        Integer r2 = random.nextInt(seed);
        Integer r3 = random.nextInt(seed);
        Integer r4 = random.nextInt(seed);

        System.arraycopy(ByteBuffer.allocate(4).putInt(r1).array(), 0, ivToUpdate, 0, 4);
        System.arraycopy(ByteBuffer.allocate(4).putInt(r2).array(), 0, ivToUpdate, 4, 4);
        System.arraycopy(ByteBuffer.allocate(4).putInt(r3).array(), 0, ivToUpdate, 8, 4);
        System.arraycopy(ByteBuffer.allocate(4).putInt(r4).array(), 0, ivToUpdate, 12, 4);

        return new RandomIndices(r1, r2, r3, r4);
    }

    /**
     * Expects DER-encoded X.509 SubjectPublicKeyInfo bytes. Any failure is printed and returns
     * null.
     */
    public static PublicKey parsePublicKey(byte[] encoded) {
        PublicKey publicKey = null;
        try {

            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encoded);
            KeyFactory kf = KeyFactory.getInstance("RSA");
            publicKey = (RSAPublicKey) kf.generatePublic(keySpec);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return publicKey;
    }

    /**
     * Reads three unsigned little-endian 32-bit values from bytes 0..11: prime, generator, public
     * value. Example: bytes 17 00 00 00 give a prime of 23. Fewer than 12 bytes throws
     * ArrayIndexOutOfBoundsException.
     */
    public static BigIntegerTriple parseBigIntegers(byte[] keyData) {
        byte[] primeBytes = new byte[] { keyData[3], keyData[2], keyData[1], keyData[0]};
        byte[] genBytes = new byte[] { keyData[7], keyData[6], keyData[5], keyData[4] };
        byte[] pubKeyBytes = new byte[] { keyData[11], keyData[10], keyData[9], keyData[8] };

        BigInteger prime = new BigInteger(1, primeBytes);
        BigInteger generator = new BigInteger(1, genBytes);
        BigInteger pubKey = new BigInteger(1, pubKeyBytes);

        return new BigIntegerTriple(prime, generator, pubKey);
    }

    /**
     * The 16-byte iv becomes the AES-128 key for encodedInput. In the shares case it is filled
     * from four values below the prime, and those same values are encoded as shares. In the
     * STATE_ACTIVE case it is filled from four values below Integer.MAX_VALUE and RSA-encrypted
     * with the Base64-decoded public key. Any other keyType returns null.
     */
    public static synchronized EncryptedPayload buildPayload(Integer keyType, byte[] keyBytes, byte[] encodedInput) {
        SecureRandom srand = new SecureRandom();
        byte[] iv = new byte[16];

        byte[] encodedShares = null;

        if (keyType == Device.TYPE_SHARES) {
            BigIntegerTriple bigIntegerTriple = parseBigIntegers(keyBytes);
            // intValue is negative for primes above Integer.MAX_VALUE. This check keeps
            // generateRandomIndices and encodeShares from getting a bound they cannot use.
            if (bigIntegerTriple.first.intValue() <= 0)
                return null;

            RandomIndices indices = generateRandomIndices(srand, bigIntegerTriple.first.intValue(), iv);
            encodedShares = encodeShares(
                    bigIntegerTriple.first,
                    bigIntegerTriple.second,
                    bigIntegerTriple.third,
                    indices.index1.intValue(),
                    indices.index2.intValue(),
                    indices.index3.intValue(),
                    indices.index4.intValue()
            );
        } else if (keyType == Device.STATE_ACTIVE) {
            generateRandomIndices(srand, Integer.MAX_VALUE, iv);
            // The iv is filled before this check, but nothing is returned when keyBytes is null.
            if (keyBytes == null)
                return null;

            PublicKey publicKey = null;
            try {
                byte[] encoded = Base64.decode(keyBytes, Base64.DEFAULT);
                publicKey = parsePublicKey(encoded);
            } catch (Exception e) {
                return null;
            }

            try {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                // If parsePublicKey returned null, init throws. The warning is logged,
                // encodedShares stays null, and the method returns null.
                encodedShares = cipher.doFinal(iv);
            } catch (Exception e) {
                LogUtil.logWarning(e, LogUtil.newMessage("Failed to encrypt payload iv "), "c.h.a.a.a0.c");
            }
        } else {
            return null;
        }
        if (encodedShares != null) {
            // The null IV becomes a zero IV. The 16-byte key zero-pads the input to a multiple of
            // 16.
            byte[] encryptedInput = CryptoHelper.aesEncrypt(encodedInput, iv, null);
            return new EncryptedPayload(encryptedInput, encodedShares, iv);
        }
        return null;
    }

    /**
     * Holds the AES ciphertext, the key carrier (32 share bytes, or an RSA ciphertext), and the
     * 16-byte value used as the AES key.
     */
    public static class EncryptedPayload {
        public byte[] encryptedData;
        public byte[] encodedShares;
        public byte[] iv;

        public EncryptedPayload(byte[] encryptedData, byte[] encodedShares, byte[] iv) {
            this.encodedShares = encodedShares;
            this.encryptedData = encryptedData;
            this.iv = iv;
        }
    }

    /**
     * buildPayload reads first as the prime, second as the generator and third as the public
     * value, in the order parseBigIntegers fills them.
     */
    public static class BigIntegerTriple {
        public BigInteger first;
        public BigInteger second;
        public BigInteger third;

        public BigIntegerTriple(BigInteger first, BigInteger second, BigInteger third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }
    }

    /**
     * The values appear in the order they were written into the iv: index1 at bytes 0..3 through
     * index4 at bytes 12..15.
     */
    public static class RandomIndices {
        public Integer index1;
        public Integer index2;
        public Integer index3;
        public Integer index4;

        public RandomIndices(Integer index1, Integer index2, Integer index3, Integer index4) {
            this.index1 = index1;
            this.index2 = index2;
            this.index3 = index3;
            this.index4 = index4;
        }
    }
}
