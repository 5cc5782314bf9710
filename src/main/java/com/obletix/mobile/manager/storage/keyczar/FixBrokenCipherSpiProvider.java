package com.obletix.mobile.manager.storage.keyczar;

import java.security.Provider;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keyczar encrypts with AES/CBC/PKCS5Padding. Some platforms list first a provider whose cipher
 * of that name does not round-trip; when so, the first provider whose cipher does is moved to
 * the front, so that Cipher.getInstance hands keyczar a working one.
 */
public final class FixBrokenCipherSpiProvider {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private FixBrokenCipherSpiProvider() {
    }

    public static synchronized void insertIfNeeded() {
        try {
            if (roundTrips(Cipher.getInstance(TRANSFORMATION))) {
                return;
            }
        } catch (final Exception e) {
            // look for a provider that works below
        }
        for (final Provider provider : Security.getProviders()) {
            try {
                if (roundTrips(Cipher.getInstance(TRANSFORMATION, provider))) {
                    Security.removeProvider(provider.getName());
                    Security.insertProviderAt(provider, 1);
                    return;
                }
            } catch (final Exception e) {
                // this provider has no working cipher of that name
            }
        }
    }

    private static boolean roundTrips(final Cipher cipher) throws Exception {
        final SecretKeySpec key = new SecretKeySpec(new byte[16], "AES");
        final IvParameterSpec iv = new IvParameterSpec(new byte[16]);
        final byte[] plain = "keyczar".getBytes("UTF-8");
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        final byte[] encrypted = cipher.doFinal(plain);
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        return java.util.Arrays.equals(plain, cipher.doFinal(encrypted));
    }
}
