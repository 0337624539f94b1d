package com.belrevo.android.libsupremaac.utils;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.spec.ECPoint;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK's crypto core. Keys live on the 160-bit curve secp160r1 (SEC 2): a public key is x
 * followed by y (40 bytes), a private key is the scalar (21 bytes) and a shared key is the x of
 * the agreed point (20 bytes), all big-endian. The OTP is the HOTP value (RFC 4226, HMAC-SHA1,
 * 31 bits) of the time the reader and the phone both hold.
 */
public class ACExternalCore {
    private static final BigInteger P = new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF7FFFFFFF", 16);
    private static final BigInteger A = new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF7FFFFFFC", 16);
    private static final BigInteger B = new BigInteger("1C97BEFC54BD7A8B65ACF89F81D4D4ADC565FA45", 16);
    private static final BigInteger N = new BigInteger("0100000000000000000001F4C8F927AED3CA752257", 16);
    private static final ECPoint G = new ECPoint(
            new BigInteger("4A96B5688EF573284664698968C38BB913CBFC82", 16),
            new BigInteger("23A628553168947D59DCC912042351377AC5FB32", 16));
    private static final int COORD_SIZE = 20;
    private static final int SCALAR_SIZE = 21;

    public static ACExternalCore instance;
    public final SecureRandom random = new SecureRandom();

    public static ACExternalCore getInstance() {
        if (instance == null) {
            instance = new ACExternalCore();
        }
        return instance;
    }

    public static ACExternalCore a() {
        return getInstance();
    }

    /**
     * Fills publicKey (40 bytes) and privateKey (21 bytes) with a new key pair. Returns 1, or 0
     * when a buffer is too small.
     */
    public int generateECCKey(byte[] publicKey, byte[] privateKey) {
        if (publicKey == null || privateKey == null || publicKey.length < 2 * COORD_SIZE || privateKey.length < SCALAR_SIZE) {
            return 0;
        }
        BigInteger d;
        do {
            d = new BigInteger(N.bitLength(), random);
        } while (d.signum() == 0 || d.compareTo(N) >= 0);
        ECPoint q = multiply(d, G);
        put(q.getAffineX(), publicKey, 0, COORD_SIZE);
        put(q.getAffineY(), publicKey, COORD_SIZE, COORD_SIZE);
        put(d, privateKey, 0, SCALAR_SIZE);
        return 1;
    }

    /**
     * ECDH: writes the x of privateKey times publicKey into secret (20 bytes) and returns 1.
     * Returns 0, leaving secret untouched, when the public key is not a point of the curve or the
     * private key is not in 1..n-1.
     */
    public int generateSharedKey(byte[] publicKey, byte[] privateKey, byte[] secret) {
        if (publicKey == null || privateKey == null || secret == null || publicKey.length < 2 * COORD_SIZE
                || privateKey.length < SCALAR_SIZE || secret.length < COORD_SIZE) {
            return 0;
        }
        ECPoint q = new ECPoint(new BigInteger(1, slice(publicKey, 0, COORD_SIZE)),
                new BigInteger(1, slice(publicKey, COORD_SIZE, COORD_SIZE)));
        BigInteger d = new BigInteger(1, slice(privateKey, 0, SCALAR_SIZE));
        if (!onCurve(q) || d.signum() == 0 || d.compareTo(N) >= 0) {
            return 0;
        }
        ECPoint shared = multiply(d, q);
        if (shared == ECPoint.POINT_INFINITY) {
            return 0;
        }
        put(shared.getAffineX(), secret, 0, COORD_SIZE);
        return 1;
    }

    /**
     * The OTP for key at time: HMAC-SHA1 over the time as an 8-byte big-endian counter, cut down
     * by dynamic truncation to a 31-bit number.
     */
    public long getOTPData(byte[] key, long time) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            // HMAC pads its key with zeros, so an empty key is the one-byte zero key.
            mac.init(new SecretKeySpec(key == null || key.length == 0 ? new byte[1] : key, "HmacSHA1"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(time).array());
            int offset = hash[hash.length - 1] & 0x0F;
            return ((hash[offset] & 0x7F) << 24) | ((hash[offset + 1] & 0xFF) << 16)
                    | ((hash[offset + 2] & 0xFF) << 8) | (hash[offset + 3] & 0xFF);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean onCurve(ECPoint q) {
        BigInteger x = q.getAffineX();
        BigInteger y = q.getAffineY();
        if (x.compareTo(P) >= 0 || y.compareTo(P) >= 0) {
            return false;
        }
        return y.multiply(y).subtract(x.pow(3).add(A.multiply(x)).add(B)).mod(P).signum() == 0;
    }

    private static ECPoint multiply(BigInteger k, ECPoint q) {
        ECPoint result = ECPoint.POINT_INFINITY;
        for (int i = k.bitLength() - 1; i >= 0; i--) {
            result = add(result, result);
            if (k.testBit(i)) {
                result = add(result, q);
            }
        }
        return result;
    }

    private static ECPoint add(ECPoint p1, ECPoint p2) {
        if (p1 == ECPoint.POINT_INFINITY) return p2;
        if (p2 == ECPoint.POINT_INFINITY) return p1;
        BigInteger x1 = p1.getAffineX(), y1 = p1.getAffineY();
        BigInteger x2 = p2.getAffineX(), y2 = p2.getAffineY();
        BigInteger slope;
        if (x1.equals(x2)) {
            if (y1.add(y2).mod(P).signum() == 0) {
                return ECPoint.POINT_INFINITY;
            }
            slope = x1.pow(2).multiply(BigInteger.valueOf(3)).add(A).multiply(y1.shiftLeft(1).modInverse(P)).mod(P);
        } else {
            slope = y2.subtract(y1).multiply(x2.subtract(x1).modInverse(P)).mod(P);
        }
        BigInteger x3 = slope.pow(2).subtract(x1).subtract(x2).mod(P);
        BigInteger y3 = slope.multiply(x1.subtract(x3)).subtract(y1).mod(P);
        return new ECPoint(x3, y3);
    }

    private static byte[] slice(byte[] src, int from, int length) {
        byte[] out = new byte[length];
        System.arraycopy(src, from, out, 0, length);
        return out;
    }

    // Writes value big-endian into length bytes of dest starting at from, with leading zeros.
    private static void put(BigInteger value, byte[] dest, int from, int length) {
        byte[] raw = value.toByteArray();
        int copy = Math.min(raw.length, length);
        for (int i = 0; i < length; i++) {
            dest[from + i] = 0;
        }
        System.arraycopy(raw, raw.length - copy, dest, from + length - copy, copy);
    }
}
