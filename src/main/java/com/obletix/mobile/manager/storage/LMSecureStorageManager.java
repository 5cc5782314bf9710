package com.obletix.mobile.manager.storage;

import android.content.Context;
import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.storage.keyczar.FixBrokenCipherSpiProvider;
import com.obletix.mobile.manager.storage.keyczar.LMKeyczarReader;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;
import org.keyczar.interfaces.KeyczarReader;

/**
 * A class that provides secure storage with encryption and signatures.
 */
public class LMSecureStorageManager {

    /**
     * Data storage group identifier.
     */
    public static final String GROUP_DATA = "sdatastorage";

    static {
        // Runs once when the class loads, so the provider is in place before any constructor
        // builds a Crypter.
        FixBrokenCipherSpiProvider.insertIfNeeded();
    }

    protected LMDocStorageManager mDocStorageManager;
    protected LMApplicationManager mApplicationManager;
    /**
     * Built once in the constructor and shared by every encrypt and decrypt call on this instance.
     */
    Crypter mCrypter;

    /**
     * Constructor.
     *
     * @param context             A valid Context object.
     * @param docStorageManager   The LMDocStorageManager to use for persisting encrypted data.
     * @param applicationManager  The LMApplicationManager object.
     * @throws IllegalArgumentException Thrown if an argument is null or the Crypter could not be created.
     */
    public LMSecureStorageManager(final Context context, final LMDocStorageManager docStorageManager,
                                  final LMApplicationManager applicationManager) {
        Validate.notNull(context, "A valid <context> is required!");
        Validate.notNull(docStorageManager, "A valid <docStorageManager> is required!");
        Validate.notNull(applicationManager, "A valid <applicationManager> is required!");
        mDocStorageManager = docStorageManager;
        mApplicationManager = applicationManager;

        // Initialize the keyczar meta and key data.
        mCrypter = createCrypter(context);
    }

    /**
     * The only "set" data API for the Secure Storage.  If a null value is passed in, the
     * key is then considered to be removed from storage.
     *
     * @param document The string to store.
     * @param key      The key to associate with the document.
     * @return true on success, false otherwise.
     */
    public boolean setString(final String document, final String key) {
        // An empty string is not treated as removal. encryptString returns null for it, so false
        // comes back and any value already stored under the key stays.
        return (document == null) ?
                mDocStorageManager.removeLocalData(key, GROUP_DATA) :
                saveAndEncryptString(document, key, GROUP_DATA);

    }

    /**
     * The only "get" data API for the Secure Storage.  If the returned
     * value is null, then the data does not exist.
     *
     * @param key The key that was previously set.
     * @return The string that was securely stored at the given key, null otherwise.
     */
    public String getString(final String key) {
        // Null covers a missing key, an unreadable file, and a failed decryption. The last case is
        // reported through assertFail.
        return loadDecryptedString(key, GROUP_DATA);
    }

    /**
     * Reset the current secure storage and lose all of the data.
     */
    public void resetSecureStorage() {
        // Every value written through setString lives in GROUP_DATA, so this clears all of them at
        // once.
        mDocStorageManager.removeLocalGroup(GROUP_DATA);
    }

    // Data Encryption/Decryption helper methods

    /**
     * Returns the application manager.
     *
     * @return The LMApplicationManager object.
     */
    protected LMApplicationManager getApplicationManager() {
        return mApplicationManager;
    }

    /**
     * Provides a seed for obfuscation and signing operations.  Override as necessary.
     *
     * @return The unique id from the application manager.
     */
    protected String getObfuscationKey() {
        // Passed to the LMKeyczarReader constructor in loadKeyczarMetaAndKey.
        return getApplicationManager().getUniqueID();
    }

    /**
     * Creates an object for managing encryption and signing operations.
     *
     * @param context The context object.
     * @return The Crypter object associated with the given key.
     * @throws IllegalArgumentException Thrown if the Crypter could not be created.
     */
    protected Crypter createCrypter(final Context context)
            throws IllegalArgumentException {

        // Instantiate the Crypter object for performing simple data operations.
        try {

            // Load the meta and key data used for ingestion by the Keyczar library.
            final KeyczarReader reader = loadKeyczarMetaAndKey();
            return new Crypter(reader);

        } catch (KeyczarException e) {
            // Construction fails outright, so no instance ever exists with a null crypter.
            throw new IllegalArgumentException("Invalid key specified!", e);
        }
    }

    /**
     * Loads the Keyczar meta and key data.
     *
     * @return A KeyczarReader to be used for meta and key ingestion.
     */
    protected LMKeyczarReader loadKeyczarMetaAndKey() {
        final LMKeyczarReader reader = new LMKeyczarReader(getObfuscationKey());
        // The reader is handed the doc storage manager, so mDocStorageManager has to be set before
        // this call.
        reader.initializeMetaAndKey(mDocStorageManager);
        return reader;
    }

    /**
     * Create an encrypted string out of the given string using the current Crypter.
     *
     * @param stringDocumentToEncrypt The string document to encrypt.
     * @return The encrypted string, else null.
     */
    protected String encryptString(final String stringDocumentToEncrypt) {
        String encryptedString = null;
        // Empty input is rejected here as well as null. It yields null, which saveAndEncryptString
        // treats as failure.
        if (!TextUtils.isEmpty(stringDocumentToEncrypt)) {
            try {

                // Compute and store the cipher text.
                encryptedString = mCrypter.encrypt(stringDocumentToEncrypt);
            } catch (KeyczarException e) {
                // After the failure is reported, null is returned.
                LFLog.assertFail("LFSecureStorage", "encryptString error during mCrypter.encrypt", e);
            }
        }
        return encryptedString;
    }

    /**
     * Encrypt a byte array using the current Crypter.
     *
     * @param dataDocumentToEncrypt The byte array to encrypt.
     * @return The encrypted byte array, else null.
     */
    protected byte[] encryptData(final byte[] dataDocumentToEncrypt) {
        byte[] encryptedData = null;
        // Only null is rejected. An empty array is still passed to the crypter, unlike an empty
        // string.
        if (dataDocumentToEncrypt != null) {
            try {
                encryptedData = mCrypter.encrypt(dataDocumentToEncrypt);
            } catch (KeyczarException e) {
                LFLog.assertFail("LFSecureStorage", "encryptData error during mCrypter.encrypt", e);
            }
        }
        return encryptedData;
    }

    /**
     * Decrypt the given string using the current Crypter.
     *
     * @param encryptedString The encrypted string to decrypt.
     * @return The decrypted string, else null.
     */
    protected String decryptString(final String encryptedString) {
        String decryptedString = null;
        // A missing document arrives here as null from loadLocalString and returns null without
        // touching the crypter.
        if (!TextUtils.isEmpty(encryptedString)) {
            try {
                decryptedString = mCrypter.decrypt(encryptedString);
            } catch (KeyczarException e) {
                LFLog.assertFail("LFSecureStorage", "decryptString error during mCrypter.decrypt", e);
            }
        }
        return decryptedString;
    }

    /**
     * Decrypt a byte array using the current Crypter.
     *
     * @param encryptedData The byte array to decrypt.
     * @return The decrypted byte array, else null.
     */
    protected byte[] decryptData(final byte[] encryptedData) {
        byte[] decryptedData = null;
        if (encryptedData != null) {
            try {
                decryptedData = mCrypter.decrypt(encryptedData);
            } catch (KeyczarException e) {
                LFLog.assertFail("LFSecureStorage", "decryptData error during mCrypter.decrypt", e);
            }
        }
        return decryptedData;
    }

    // Data persistence helper methods

    /**
     * Save the encrypted string document in the given group using the given key for lookup.
     *
     * @param stringDocumentToEncrypt The string to encrypt and save.
     * @param key                     The lookup unique string associated with the string.
     * @param group                   The group identifier for grouping related documents.
     * @return true on success, else otherwise.
     */
    protected boolean saveAndEncryptString(final String stringDocumentToEncrypt, final String key, final String group) {
        final String encryptedString = encryptString(stringDocumentToEncrypt);
        // The Keyczar ciphertext is stored as text through saveLocalString, so it is read back
        // with loadLocalString.
        return (encryptedString == null) ? false : mDocStorageManager.saveLocalString(encryptedString, key, group);
    }

    /**
     * Save the encrypted byte array in the given group using the given key for lookup.
     *
     * @param dataDocumentToEncrypt The byte array to encrypt and save.
     * @param key                   The lookup unique string associated with the byte array.
     * @param group                 The group identifier for grouping related documents.
     * @return true on success, else otherwise.
     */
    protected boolean saveAndEncryptData(final byte[] dataDocumentToEncrypt, final String key, final String group) {
        final byte[] encryptedData = encryptData(dataDocumentToEncrypt);
        // A failed encryption stores nothing and leaves any earlier document in place.
        return (encryptedData == null) ? false : mDocStorageManager.saveLocalData(encryptedData, key, group);
    }

    /**
     * Verify whether encrypted data exists for the given key and group.
     *
     * @param key   The unique key associated with the local data.
     * @param group The group to which the local data is associated.
     * @return true if the local data exists, else otherwise.
     */
    protected boolean existsEncryptedData(final String key, final String group) {
        return mDocStorageManager.existsLocalData(key, group);
    }

    /**
     * Load and decrypt a string from persistent storage using using the given key for look up.
     *
     * @param key   The unique key associated with the local data.
     * @param group The group to which the local data is associated.
     * @return The decrypted string from persistent storage associated with key, else null.
     */
    protected String loadDecryptedString(final String key, final String group) {
        final String encryptedString = mDocStorageManager.loadLocalString(key, group);
        return decryptString(encryptedString);
    }

    /**
     * Load and decrypt a byte array from persistent storage using using the given key for look up.
     *
     * @param key   The unique key associated with the local data.
     * @param group The group to which the local data is associated.
     * @return The decrypted data from persistent storage associated with key, else null.
     */
    protected byte[] loadDecryptedData(final String key, final String group) {
        final byte[] encryptedData = mDocStorageManager.loadLocalData(key, group);
        // Null from a missing file passes through as null.
        return decryptData(encryptedData);
    }

    /**
     * Thrown if there is an error during secret processing.
     */
    public static class LMSecretProcessingException extends Exception {

        /**
         * Constructor.
         *
         * @param detailMessage The detail message.
         */
        public LMSecretProcessingException(final String detailMessage) {
            super(detailMessage);
        }

        /**
         * Constructor.
         *
         * @param detailMessage The detail message.
         * @param throwable     The throwable that caused the exception to occur.
         */
        public LMSecretProcessingException(final String detailMessage, final Throwable throwable) {
            super(detailMessage, throwable);
        }

        /**
         * Constructor.
         *
         * @param throwable The throwable that caused the exception to occur.
         */
        public LMSecretProcessingException(final Throwable throwable) {
            super(throwable);
        }
    }
}
