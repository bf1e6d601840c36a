/*
 * Stands in for the "AndroidKeyStore" provider with an in-memory store. AesGenerator makes 256-bit
 * AES keys and files each one under the alias of the KeyGenParameterSpec it was initialized with.
 * Store reads, lists and deletes entries in the same static map, so a key generated through this
 * provider's "AES" KeyGenerator is found by its KeyStore under that alias. A generator has to be
 * initialized with a spec before it generates, and keys last only as long as this class stays
 * loaded.
 */
package com.torlador.app.host;

import android.security.keystore.KeyGenParameterSpec;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The device's key store ("AndroidKeyStore"), which Robolectric's JVM lacks: AES keys generated under
 * an alias with a KeyGenParameterSpec and read back by it, kept in memory while the process runs.
 * AppHost.device installs it.
 */
final class DeviceKeyStore extends Provider {
    /**
     * Shared by every generator and store instance. As a ConcurrentHashMap it rejects null keys,
     * so generating before initialization, when the alias is still null, throws a
     * NullPointerException.
     */
    private static final Map<String, Key> KEYS = new ConcurrentHashMap<>();

    DeviceKeyStore() {
        // Each put maps a service type and algorithm to a class name, which the JCA instantiates
        // by reflection; this is why the nested classes are public with no-arg constructors.
        super("AndroidKeyStore", 1.0, "the device's key store");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
    }

    public static final class AesGenerator extends KeyGeneratorSpi {
        private String alias;

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            // Only the alias is taken; key size and purposes in the spec are ignored, and any
            // other spec type fails the cast with a ClassCastException.
            alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
        }

        @Override
        protected void engineInit(SecureRandom random) {
            // Rejected because a key without a spec would have no alias to be filed under.
            throw new IllegalStateException("a KeyGenParameterSpec is needed");
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
            throw new IllegalStateException("a KeyGenParameterSpec is needed");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            // Always 32 bytes (256 bits), whatever size the spec asks for. A fresh SecureRandom is
            // used instead of the one passed to init.
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            // A second key generated under the same alias replaces the first.
            KEYS.put(alias, key);
            return key;
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            // The password is ignored; an unknown alias yields null.
            return KEYS.get(alias);
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            // Entries are bare secret keys, so no certificate chain ever exists.
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // Overwrites any existing entry with that alias.
            KEYS.put(alias, key);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            // Deleting an alias that is not present changes nothing.
            KEYS.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            // Enumerates the map's live key view, so entries added or removed meanwhile may or may
            // not appear.
            return Collections.enumeration(KEYS.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            // Every entry in the map is a key entry.
            return KEYS.containsKey(alias);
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
         * Nothing is written out; the keys live only in the static map.
         */
        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        /**
         * KeyStore.load must run before any other KeyStore call; this no-op lets load(null)
         * succeed and leaves the shared map untouched.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }
}
