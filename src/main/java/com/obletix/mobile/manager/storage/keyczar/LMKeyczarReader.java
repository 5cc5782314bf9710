package com.obletix.mobile.manager.storage.keyczar;

import com.obletix.mobile.foundation.security.LFSimpleObfuscationUtil;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.storage.LMDocStorageManager;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;

import org.keyczar.DefaultKeyType;
import org.keyczar.GenericKeyczar;
import org.keyczar.KeyMetadata;
import org.keyczar.KeyVersion;
import org.keyczar.KeyczarKey;
import org.keyczar.enums.KeyPurpose;
import org.keyczar.enums.KeyStatus;
import org.keyczar.enums.RsaPadding;
import org.keyczar.exceptions.KeyczarException;
import org.keyczar.interfaces.KeyczarReader;

/**
 * The key reader to find the appropriate Simple Crypto Key
 */
public class LMKeyczarReader implements KeyczarReader {
    static final String KEY_META = ".meta";
    static final String KEY_KEY = ".key";
    static final String GROUP_KEY_STORE = "ssmkstore";
    /**
     * Version number to key string; filled by loadKeys or by initializeMetaAndKey when it creates
     * a key.
     */
    final HashMap<Integer, String> mKeyczarKeys;
    final String mObfuscationKey;
    /**
     * Null after the one-argument constructor until initializeMetaAndKey assigns it.
     */
    KeyMetadata mMeta;

    public LMKeyczarReader(String obfuscationKey) {
        mObfuscationKey = obfuscationKey;
        mKeyczarKeys = new HashMap<Integer, String>();
    }


    /**
     * keyczarKeys may be null, in which case both getKey methods return null; createPrimaryKey
     * builds a reader this way.
     */
    public LMKeyczarReader(KeyMetadata meta,
                           HashMap<Integer, String> keyczarKeys,
                           String obfuscationKey) {
        Validate.notNull(meta, "<KeyMetadata> can not be null!");
        mMeta = meta;
        mKeyczarKeys = keyczarKeys;
        mObfuscationKey = obfuscationKey;
    }

    @Override
    public String getKey(int version) throws KeyczarException {
        // A version missing from the map also yields null.
        return mKeyczarKeys != null ? mKeyczarKeys.get(version) : null;
    }

    @Override
    public String getKey() throws KeyczarException {
        if (mKeyczarKeys != null) {
            // The primary version number from the metadata selects the key, e.g. primary version 1
            // returns the string stored under key 1.
            int primaryVersion = mMeta.getPrimaryVersion().getVersionNumber();
            return mKeyczarKeys.get(primaryVersion);
        }
        return null;
    }

    @Override
    public String getMetadata() throws KeyczarException {
        // storeMeta saves this same string form, which initializeMetaAndKey later parses back with
        // KeyMetadata.read.
        return mMeta.toString();
    }

    /**
     * Returns true when stored keys load or new metadata and key are created; returns false only
     * when key creation throws KeyczarException.
     */
    public boolean initializeMetaAndKey(LMDocStorageManager docStorageManager) {
        boolean success;
        boolean needToCreateMetaAndPrimaryKey = false;
        String metaString = loadMeta(docStorageManager);
        if (metaString != null) {
            try {
                mMeta = KeyMetadata.read(metaString);
                // True when at least one version listed in the metadata has a stored key string.
                success = loadKeys(docStorageManager, mMeta);
                if (success) {
                    return true;
                }
                needToCreateMetaAndPrimaryKey = true;
            } catch (JsonSyntaxException je) {
                // unreadable meta data is replaced by a fresh meta and primary key
                needToCreateMetaAndPrimaryKey = true;
            }

        } else {
            needToCreateMetaAndPrimaryKey = true;
        }
        if (needToCreateMetaAndPrimaryKey) {
            // Any previously loaded metadata is dropped and a new one is named after this class.
            mMeta = createMeta(LMKeyczarReader.class.getName());
            try {
                KeyczarKey primaryKey = createPrimaryKey(mMeta);
                mKeyczarKeys.put(mMeta.getPrimaryVersion().getVersionNumber(), primaryKey.toString());
                // Metadata is saved first; storeKeys then walks mMeta's versions, so it needs the
                // key already placed in mKeyczarKeys.
                storeMeta(docStorageManager, mMeta);
                storeKeys(docStorageManager);
                return true;
            } catch (KeyczarException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    protected String loadMeta(LMDocStorageManager docStorageManager) {
        String encodedObfuscatedMetaString = docStorageManager.loadLocalString(KEY_META, GROUP_KEY_STORE);
        return LFSimpleObfuscationUtil.deobfuscateFromBase64EncodedData(encodedObfuscatedMetaString
                , mObfuscationKey);
    }

    protected boolean storeMeta(LMDocStorageManager docStorageManager, KeyMetadata meta) {
        String encodedObfuscatedMetaString = LFSimpleObfuscationUtil.ObfuscateAndBase64Encode(meta.toString(),
                mObfuscationKey);
        return docStorageManager.saveLocalString(encodedObfuscatedMetaString,
                KEY_META, GROUP_KEY_STORE);
    }

    protected String loadKey(LMDocStorageManager docStorageManager, int version) {
        // Each version has its own name, e.g. version 1 is stored as ".key1".
        String encodedObfuscatedKeyString = docStorageManager.loadLocalString(KEY_KEY + version, GROUP_KEY_STORE);
        return LFSimpleObfuscationUtil.deobfuscateFromBase64EncodedData(encodedObfuscatedKeyString, mObfuscationKey);
    }

    protected boolean storeKey(LMDocStorageManager docStorageManager, int version, String keyString) {
        String obfuscatedKeyString = LFSimpleObfuscationUtil.ObfuscateAndBase64Encode(keyString, mObfuscationKey);
        return docStorageManager.saveLocalString(obfuscatedKeyString, KEY_KEY + version, GROUP_KEY_STORE);
    }

    /**
     * Versions with no stored key are skipped, so a partial set still counts as loaded.
     */
    protected boolean loadKeys(LMDocStorageManager docStorageManager, KeyMetadata meta) {
        boolean loaded = false;
        for (KeyVersion version : meta.getVersions()) {
            String keyczarKey = loadKey(docStorageManager, version.getVersionNumber());
            if (keyczarKey != null) {
                loaded = true;
                mKeyczarKeys.put(version.getVersionNumber(), keyczarKey);
            }
        }
        return loaded;
    }

    /**
     * Stops at the first failed save and returns false; keys saved before it stay saved.
     */
    protected boolean storeKeys(LMDocStorageManager docStorageManager) {
        boolean result = true;
        for (KeyVersion version : mMeta.getVersions()) {
            int ver = version.getVersionNumber();
            String keyString = mKeyczarKeys.get(ver);
            boolean stored = storeKey(docStorageManager, ver, keyString);
            if (!stored) {
                result = false;
                break;
            }
        }
        return result;
    }


    static KeyMetadata createMeta(String name) {
        return new KeyMetadata(name, KeyPurpose.DECRYPT_AND_ENCRYPT, DefaultKeyType.AES);
    }

    /**
     * GenericKeyczar only sees the metadata string from the temporary key-less reader, so it works
     * on its own parsed copy; the new version is therefore also added to meta directly. The new
     * version is numbered one past the existing count, e.g. fresh metadata with 0 versions gets
     * version 1.
     */
    static KeyczarKey createPrimaryKey(KeyMetadata meta) throws KeyczarException {
        KeyczarReader reader = new LMKeyczarReader(meta, null, null);
        GenericKeyczar genericKeyczar = new GenericKeyczar(reader);
        int totalVersions = genericKeyczar.getVersions().size();
        genericKeyczar.addVersion(KeyStatus.PRIMARY);
        KeyVersion version = genericKeyczar.getVersion(totalVersions + 1);
        meta.addVersion(version);
        return genericKeyczar.getKey(version);
    }

}
