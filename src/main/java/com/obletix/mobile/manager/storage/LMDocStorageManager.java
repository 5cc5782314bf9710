package com.obletix.mobile.manager.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.obletix.mobile.foundation.LFLog;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.Validate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Base Document Storage Manager.
 */
public class LMDocStorageManager {

    /**
     * Source of both the private app directories and the cache directory.
     */
    protected Context mContext;

    /**
     * Constructor.
     *
     * @param appContext A valid Context object.
     */
    public LMDocStorageManager(final Context appContext) {
        // Rejected here because every storage path is derived from this context via getDir or
        // getCacheDir.
        Validate.notNull(appContext, "<appContext> should not be null!");
        mContext = appContext;
    }

    // Local Persistent Storage public API


    /**
     * Save the local string in the given group using the given key for lookup.
     *
     * @param stringDocument The string to save.
     * @param key            The lookup unique string associated with the string.
     * @param group          The group identifier for grouping related documents.
     * @return true on success, else otherwise.
     */
    public boolean saveLocalString(final String stringDocument, final String key, final String group) {
        Validate.notEmpty(stringDocument, "The String document is not valid!");
        validateKeyAndGroup(key, group);

        // getBytes encodes with the platform default charset. loadLocalString decodes with the
        // same default, so the round trip relies on both sides sharing it.
        return saveLocalData(stringDocument.getBytes(), key, group);
    }

    /**
     * Save the bitmap image in the given group using the given key for lookup.
     *
     * @param bitmapDocument The bitmap to save.
     * @param key            The lookup unique string associated with the string.
     * @param group          The group identifier for grouping related documents.
     * @return true on success, else otherwise.
     */
    public boolean saveLocalImage(final Bitmap bitmapDocument, final String key, final String group) {
        Validate.notNull(bitmapDocument);
        validateKeyAndGroup(key, group);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect. loadLocalImage decodes the
        // bytes back with BitmapFactory.
        bitmapDocument.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        return saveLocalData(byteArrayOutputStream.toByteArray(), key, group);
    }

    /**
     * Save the byte array in the given group using the given key for lookup.
     *
     * @param dataDocument The byte array to save.
     * @param key          The lookup unique string associated with the byte array.
     * @param group        The group identifier for grouping related documents.
     * @return true on success, else otherwise.
     */
    public boolean saveLocalData(final byte[] dataDocument, final String key, final String group) {
        Validate.notNull(dataDocument);
        validateKeyAndGroup(key, group);

        final File localGroupDirectory = getLocalFileDirectoryForGroup(group);
        return writeDocument(dataDocument, key, localGroupDirectory);
    }

    /**
     * Verify whether local data exists for the given key and group.
     *
     * @param key   The unique key associated with the local data.
     * @param group The group to which the local data is associated.
     * @return true if the local data exists, else otherwise.
     */
    public boolean existsLocalData(final String key, final String group) {
        validateKeyAndGroup(key, group);
        final File documentFile = getLocalDocumentFile(key, group);
        // exists is also true when a directory has this name.
        return documentFile.exists();
    }

    /**
     * Load a string from persistent storage using using the given key for look up.
     *
     * @param key   The unique key associated with the local data.
     * @param group The group to which the local data is associated.
     * @return The data stored in the local persistent store associated with key, else null.
     */
    public String loadLocalString(final String key, final String group) {
        validateKeyAndGroup(key, group);
        final byte[] documentData = loadLocalData(key, group);
        // A missing or unreadable file gives null. An existing empty file gives an empty string.
        return (documentData != null) ? new String(documentData) : null;
    }

    /**
     * Load a bitmap from persistent storage using using the given key for look up.
     *
     * @param key   The unique key associated with the local data.
     * @param group The group to which the local data is associated.
     * @return The data stored in the local persistent store associated with key, else null.
     */
    public Bitmap loadLocalImage(final String key, final String group) {
        validateKeyAndGroup(key, group);
        final byte[] imageData = loadLocalData(key, group);
        // decodeByteArray yields null for bytes that are not a decodable image. Null therefore
        // means either missing or undecodable data.
        return (imageData != null) ? BitmapFactory.decodeByteArray(imageData, 0, imageData.length) : null;
    }

    /**
     * Load a byte array from persistent storage using using the given key for look up.
     *
     * @param key   The unique key associated with the local data.
     * @param group The group to which the local data is associated.
     * @return The data stored in the local persistent store associated with key, else null.
     */
    public byte[] loadLocalData(final String key, final String group) {
        validateKeyAndGroup(key, group);
        final File documentFile = getLocalDocumentFile(key, group);
        return getDataFromFile(documentFile);
    }

    /**
     * Delete local data associated with the given key.
     *
     * @param key   The unique key associated with the local data.
     * @param group The group to which the local data is associated.
     * @return true on success, else otherwise.
     */
    public boolean removeLocalData(final String key, final String group) {
        validateKeyAndGroup(key, group);
        final File documentFile = getLocalDocumentFile(key, group);
        // A missing file counts as already removed, so repeated calls keep returning true. False
        // means only that delete failed.
        return (documentFile.exists()) ? documentFile.delete() : true;
    }

    /**
     * Delete all of the local data associated with the local group.
     *
     * @param group The group associated with the local data.
     * @return true on success, else otherwise.
     */
    public boolean removeLocalGroup(final String group) {
        Validate.notEmpty(group, "Group parameter must be valid!");
        final File localGroupDirectory = getLocalFileDirectoryForGroup(group);
        // The whole group directory goes, contents included. A later save brings it back, because
        // getDir recreates it.
        return (localGroupDirectory == null) ? false : deleteGroupDirectory(group, localGroupDirectory);
    }

    /**
     * Returns a file URI to the file reference by the given key and group.
     *
     * @param key   The unique key associated with the local data.
     * @param group The group to which the local data is associated.
     * @return The URI to the File reference by the given key and group.
     */
    protected Uri localUriForResource(final String key, final String group) {
        // The URI is built whether or not the file exists.
        final File documentFile = getLocalDocumentFile(key, group);
        return Uri.fromFile(documentFile);
    }

    /**
     * Returns a directory for the given local group.
     *
     * @param group The group associated with the local data.
     * @return The file directory for the given group.
     */
    protected File getLocalFileDirectoryForGroup(final String group) {
        // getDir creates the directory if it is missing. Even lookups such as existsLocalData and
        // loadLocalData therefore leave an empty group directory behind.
        return mContext.getDir(group, Context.MODE_PRIVATE);
    }

    /**
     * Returns a local document file reference associate with the given key and group.
     *
     * @param key   The unique key associated with the local data.
     * @param group The group to which the local data is associated.
     * @return The File reference to the local document.
     */
    protected File getLocalDocumentFile(final String key, final String group) {
        final File localGroupDirectory = getLocalFileDirectoryForGroup(group);
        // The key is used verbatim as the file name inside the group directory.
        return new File(localGroupDirectory, key);
    }

    // Transient Document Storage public API

    /**
     * Save the string in the transient storage using the given group using the given key for lookup.
     *
     * @param stringDocument The string to save.
     * @param key            The lookup unique string associated with the string.
     * @param group          The group identifier for grouping related documents.
     * @return true on success, else otherwise.
     */
    public boolean saveTransientString(final String stringDocument, final String key, final String group) {
        Validate.notEmpty(stringDocument, "The String document is not valid!");
        validateKeyAndGroup(key, group);

        // Same default-charset encoding as saveLocalString, so loadTransientString must be used to
        // read it back.
        return saveTransientData(stringDocument.getBytes(), key, group);
    }

    /**
     * Save the bitmap image in the transient storage using the given group using the given key for lookup.
     *
     * @param bitmapDocument The bitmap image to save.
     * @param key            The lookup unique string associated with the bitmap.
     * @param group          The group identifier for grouping related documents.
     * @return true on success, else otherwise.
     */
    public boolean saveTransientImage(final Bitmap bitmapDocument, final String key, final String group) {
        Validate.notNull(bitmapDocument);
        validateKeyAndGroup(key, group);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmapDocument.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);

        return saveTransientData(byteArrayOutputStream.toByteArray(), key, group);
    }

    /**
     * Save the byte array in the transient storage using the given group using the given key for lookup.
     *
     * @param dataDocument The byte array to save.
     * @param key          The lookup unique string associated with the byte array.
     * @param group        The group identifier for grouping related documents.
     * @return true on success, else otherwise.
     */
    public boolean saveTransientData(final byte[] dataDocument, final String key, final String group) {
        Validate.notNull(dataDocument);
        validateKeyAndGroup(key, group);

        final File transientGroupDirectory = getTransientFileDirectoryForGroup(group);
        return (transientGroupDirectory != null) && writeDocument(dataDocument, key, transientGroupDirectory);
    }

    /**
     * Verify whether transient data exists for the given key and group.
     *
     * @param key   The unique key associated with the transient data.
     * @param group The group to which the transient data is associated.
     * @return true if the transient data exists, else otherwise.
     */
    public boolean existsTransientData(final String key, final String group) {
        validateKeyAndGroup(key, group);
        final File documentFile = getTransientDocumentFile(key, group);
        return documentFile.exists();
    }

    /**
     * Load a string from transient storage using the given key for look up.
     *
     * @param key   The unique key associated with the transient data.
     * @param group The group to which the transient data is associated.
     * @return The data stored in transient storage associated with key, else null.
     */
    public String loadTransientString(final String key, final String group) {
        validateKeyAndGroup(key, group);
        final byte[] documentData = loadTransientData(key, group);
        return (documentData != null) ? new String(documentData) : null;
    }

    /**
     * Load a bitmap from transient storage using the given key for look up.
     *
     * @param key   The unique key associated with the transient data.
     * @param group The group to which the transient data is associated.
     * @return The data stored in transient storage associated with key, else null.
     */
    public Bitmap loadTransientImage(final String key, final String group) {
        validateKeyAndGroup(key, group);
        final byte[] imageData = loadTransientData(key, group);
        return (imageData != null) ? BitmapFactory.decodeByteArray(imageData, 0, imageData.length) : null;
    }

    /**
     * Load a byte array from transient storage using using the given key for look up.
     *
     * @param key   The unique key associated with the transient data.
     * @param group The group to which the transient data is associated.
     * @return The data stored in transient storage associated with key, else null.
     */
    public byte[] loadTransientData(final String key, final String group) {
        validateKeyAndGroup(key, group);
        final File documentFile = getTransientDocumentFile(key, group);
        return getDataFromFile(documentFile);
    }

    /**
     * Delete transient data associated with the given key.
     *
     * @param key   The unique key associated with the transient data.
     * @param group The group to which the transient data is associated.
     * @return true on success, else otherwise.
     */
    public boolean removeTransientData(final String key, final String group) {
        validateKeyAndGroup(key, group);
        final File documentFile = getTransientDocumentFile(key, group);
        return (documentFile.exists()) ? documentFile.delete() : true;
    }

    /**
     * Delete all of the transient data associated with the transient group.
     *
     * @param group The group associated with the transient data.
     * @return true on success, else otherwise.
     */
    public boolean removeTransientGroup(final String group) {
        Validate.notEmpty(group, "Group parameter must be valid!");
        final File transientGroupDirectory = getTransientFileDirectoryForGroup(group);
        // Null comes back when the group path is a plain file or mkdir failed. If the directory
        // did not exist yet, it is created by the call above and then deleted.
        return (transientGroupDirectory == null) ? false : deleteGroupDirectory(group, transientGroupDirectory);
    }

    /**
     * Returns a file URI to the file reference by the given key and group.
     *
     * @param key   The unique key associated with the transient data.
     * @param group The group to which the transient data is associated.
     * @return The URI to the file reference by the given key and group.
     */
    protected Uri transientUriForResource(final String key, final String group) {
        final File documentFile = getTransientDocumentFile(key, group);
        return Uri.fromFile(documentFile);
    }

    /**
     * Returns a directory for the given transient group.
     *
     * @param group The group associated with the transient data.
     * @return The file directory for the given group, else null.
     */
    protected File getTransientFileDirectoryForGroup(final String group) {
        // Transient groups live under the cache directory, which the system may clear when space
        // runs low. Unlike getDir, nothing here creates the directory implicitly, so the checks
        // below do it by hand.
        final File cacheDirectory = mContext.getCacheDir();
        File groupDirectory = new File(cacheDirectory, group);
        if (groupDirectory.exists()) {
            // A plain file already sitting at the group path makes the group unusable. Null is
            // returned rather than that file.
            if (!groupDirectory.isDirectory()) {
                groupDirectory = null;
            }
        } else {
            // mkdir creates only the group level. getCacheDir supplies the parent.
            if (!groupDirectory.mkdir()) {
                groupDirectory = null;
            }
        }
        return groupDirectory;
    }

    /**
     * Returns a transient document file reference associate with the given key and group.
     *
     * @param key   The unique key associated with the transient data.
     * @param group The group to which the transient data is associated.
     * @return The File reference to the transient document.
     */
    protected File getTransientDocumentFile(final String key, final String group) {
        final File transientGroupDirectory = getTransientFileDirectoryForGroup(group);
        return new File(transientGroupDirectory, key);
    }

    // Common Storage Helper methods

    /**
     * Write the byte array to a document file in the given directory for the given key.
     *
     * @param documentData The byte array to write.
     * @param key          The unique key.
     * @param directory    The group directory.
     * @return true on success, else otherwise.
     */
    protected boolean writeDocument(final byte[] documentData, final String key, final File directory) {
        boolean success = false;
        // A missing or non-directory target returns false without touching the disk.
        if (directory.isDirectory()) {
            final File documentFile = new File(directory, key);
            // Any previous document under the key is removed first. A save replaces the old
            // content and never appends to it.
            if (documentFile.exists()) {
                documentFile.delete();
            }

            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(documentFile);
                fileOutputStream.write(documentData);
                fileOutputStream.close();
                // Only reached when write returned without throwing. Every failure path leaves
                // success false.
                success = true;
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so this catch must stay
                // ahead of the IOException one. It covers a key that names a directory, or a
                // directory that cannot be written to.
                LFLog.w("LFStorage", "Could not find document file " + documentFile);
            } catch (IOException e) {
                LFLog.w("LFStorage", "IOException occurred with writing document data for file: " + documentFile);
            } finally {
                IOUtils.closeQuietly(fileOutputStream);
            }
        }
        return success;
    }

    /**
     * Read the document data from the given file into a byte array.
     *
     * @param documentFile The document file to read.
     * @return A byte array representing the data from the given file.
     */
    protected byte[] getDataFromFile(final File documentFile) {
        // Stays null for both a missing file and a failed read. Callers cannot tell the two apart
        // from the result.
        byte[] documentData = null;
        try {
            if (documentFile.exists()) {
                documentData = FileUtils.readFileToByteArray(documentFile);
            } else {
                // A missing file is an expected case and logs only at verbose level. A read
                // failure below logs a warning.
                LFLog.v("LFStorage", "File not found: " + documentFile);
            }
        } catch (IOException e) {
            LFLog.w("LFStorage", "Error reading document file into a byte array, document file: " + documentFile,
                    e);
        }
        return documentData;
    }

    /**
     * Helper method to delete a group directory in persistent or transient storage.
     *
     * @param group          The group name associated with the directory.
     * @param groupDirectory The group directory to delete.
     * @return true on success, else otherwise.
     */
    protected boolean deleteGroupDirectory(final String group, final File groupDirectory) {
        boolean failed = false;
        try {
            FileUtils.deleteDirectory(groupDirectory);
        } catch (IOException e) {
            LFLog.w("LFStorage", "IOException occurred trying to delete group: " + group, e);
            // Any IOException from the recursive delete turns into a false result. The directory
            // may then be partly deleted.
            failed = true;
        }
        return !failed;
    }

    /**
     * Verifies that the key and group are not empty.
     *
     * @param key   The unique key for document lookup.
     * @param group The group for document lookup.
     */
    protected void validateKeyAndGroup(final String key, final String group) {
        // Null and empty keys or groups are rejected with an exception before any file path is
        // built.
        Validate.notEmpty(key, "The Key is not valid!");
        Validate.notEmpty(group, "The Group is not valid!");
    }
}
