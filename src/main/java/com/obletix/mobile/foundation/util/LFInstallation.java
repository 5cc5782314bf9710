/*
 * Gives this install a stable id string. The first call creates the INSTALLATION file with a
 * random UUID if it is absent, reads the file back and caches the text in sID. Later calls in the
 * process return the cached string without touching disk, and the synchronized method keeps
 * threads from racing on that first call.
 */
package com.obletix.mobile.foundation.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * The id of this installation: a random UUID written once to the file INSTALLATION in the
 * app's files directory and read back on every later call.
 */
public class LFInstallation {

    private static final String INSTALLATION = "INSTALLATION";

    private static String sID = null;

    public static synchronized String id(final Context context) {
        if (sID == null) {
            final File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!installation.exists()) {
                    final FileOutputStream out = new FileOutputStream(installation);
                    try {
                        out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
                    } finally {
                        out.close();
                    }
                }
                // The id is read back even right after writing, so the cached value is exactly the
                // stored text; any I/O failure becomes an unchecked RuntimeException.
                final RandomAccessFile f = new RandomAccessFile(installation, "r");
                try {
                    final byte[] bytes = new byte[(int) f.length()];
                    f.readFully(bytes);
                    sID = new String(bytes, "UTF-8");
                } finally {
                    f.close();
                }
            } catch (final IOException e) {
                throw new RuntimeException(e);
            }
        }
        return sID;
    }
}
