/*
 * Supplies a JCA provider named AndroidKeyStore so that code asking for that key store and RSA
 * generator works on the JVM. Generator makes an ordinary RSA pair of the requested size. It files
 * the pair in the static PAIRS map under the alias from the KeyGenParameterSpec. Store reads that
 * same map, so a key generated once can be fetched by alias until deleted or the JVM ends. install
 * must run before the first lookup and adds the provider only once.
 */
package com.brimerix.sybeTia;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The host's part of a phone's key store, which Robolectric lacks: the "AndroidKeyStore" provider with RSA key pairs
 * made from a KeyGenParameterSpec and kept under their alias for the JVM's life (CryptoHelper.initKeyStore needs it,
 * and without it SupremaAc.initialize stops and CardRepository stores nothing).
 */
public final class HostKeyStore extends Provider {

    /**
     * The one store of keys shared by Generator and every Store instance; a ConcurrentHashMap
     * because generation and lookup can come from different threads, and it takes no null alias.
     */
    static final Map<String, KeyPair> PAIRS = new ConcurrentHashMap<>();

    HostKeyStore() {
        super("AndroidKeyStore", "1.0", "host key store");
        // JCA creates these classes by reflection from their names, so both must stay public with
        // a public no-argument constructor.
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyPairGenerator.RSA", Generator.class.getName());
    }

    /**
     * synchronized with the lookup so two callers cannot both add the provider.
     */
    public static synchronized void install() {
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new HostKeyStore());
        }
    }

    /**
     * The alias comes only from the spec form of initialize, so a caller must use a
     * KeyGenParameterSpec; with initialize(int) alone the alias stays null and generateKeyPair
     * fails with IllegalStateException.
     */
    public static final class Generator extends KeyPairGeneratorSpi {
        private String alias;
        /**
         * The default of 2048 bits is used when the spec names no RSA size.
         */
        private int size = 2048;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            size = keysize;
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            // Any other spec type gives a ClassCastException here.
            KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
            alias = spec.getKeystoreAlias();
            if (spec.getAlgorithmParameterSpec() instanceof RSAKeyGenParameterSpec) {
                size = ((RSAKeyGenParameterSpec) spec.getAlgorithmParameterSpec()).getKeysize();
            }
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                // The JDK's own RSA generator makes the actual pair.
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                g.initialize(size);
                KeyPair pair = g.generateKeyPair();
                // A second pair under the same alias replaces the first.
                PAIRS.put(alias, pair);
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            // An unknown alias gives null, the way a key store reports no entry.
            return PAIRS.containsKey(alias) ? PAIRS.get(alias).getPrivate() : null;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return PAIRS.containsKey(alias) ? new Certificate[]{engineGetCertificate(alias)} : null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            if (!PAIRS.containsKey(alias)) return null;
            PublicKey key = PAIRS.get(alias).getPublic();
            // Only the public key matters to callers: the certificate wraps it, and getEncoded
            // returns its encoding rather than a real X.509 structure.
            return new Certificate("X.509") {
                public byte[] getEncoded() { return key.getEncoded(); }
                public void verify(PublicKey k) { }
                public void verify(PublicKey k, String p) { }
                public String toString() { return "host certificate"; }
                public PublicKey getPublicKey() { return key; }
            };
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // No time is kept, so each call returns the current time.
            return new Date();
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // Keys enter only through Generator, so every set-entry method refuses.
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        /**
         * Deleting an alias makes later generation under it start from an empty entry.
         */
        @Override
        public void engineDeleteEntry(String alias) {
            PAIRS.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(PAIRS.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return PAIRS.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return PAIRS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            // Every stored alias is a key entry; none is certificate-only.
            return PAIRS.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        /**
         * Entries live only in PAIRS, so storing and loading have nothing to do, which lets
         * KeyStore.load(null) succeed.
         */
        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }
}
