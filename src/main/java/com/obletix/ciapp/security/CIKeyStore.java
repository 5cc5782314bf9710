package com.obletix.ciapp.security;

import android.content.Context;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The account kept by the app before its "clean slate" rewrite, in the private file userdata.dat:
 * the user id, the e-mail address and the password, each an int length and that many bytes.
 * NCMigrationModule reads it once and then deletes the file.
 */
public final class CIKeyStore {

    private static final String KEYSTORE_FILENAME = "userdata.dat";

    private final byte[][] mEntries = new byte[3][];

    public static CIKeyStore getInstance(Context context) {
        return new CIKeyStore(context);
    }

    private CIKeyStore(Context context) {
        try (DataInputStream in = new DataInputStream(context.openFileInput(KEYSTORE_FILENAME))) {
            for (int i = 0; i < mEntries.length; i++) {
                byte[] entry = new byte[in.readInt()];
                in.readFully(entry);
                mEntries[i] = entry;
            }
        } catch (IOException e) {
            // No file, or a short one: the entries not read stay null.
        }
    }

    public byte[] getUserId() {
        return mEntries[0];
    }

    public byte[] getEmailAddress() {
        return mEntries[1];
    }

    public byte[] getPassword() {
        return mEntries[2];
    }
}
