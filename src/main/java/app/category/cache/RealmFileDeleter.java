/*
 * Runnable whose run passes file paths to RealmCache.copyFileIfNeeded: first the configuration's
 * lock file name with the given file, then, only when deleteLock is set, its own lockFileName
 * after a call to RealmConfigUtils.getInstance(false).
 */
package app.category.cache;

import app.category.cache.internal.RealmConfigUtils;
import io.realm.RealmCache;

import java.io.File;

public class RealmFileDeleter implements Runnable {
    public final File file;
    public final RealmConfiguration configuration;
    public final boolean deleteLock;
    public final String lockFileName;

    public RealmFileDeleter(File file, RealmConfiguration configuration, boolean deleteLock, String lockFileName) {
        this.file = file;
        this.configuration = configuration;
        this.deleteLock = deleteLock;
        this.lockFileName = lockFileName;
    }

    @Override
    public void run() {
        // A null file skips only the first step; the deleteLock step is checked on its own.
        if (file != null) {
            RealmCache.copyFileIfNeeded(configuration.lockFileName, file);
        }

        if (deleteLock) {
            RealmConfigUtils.getInstance(false);
            RealmCache.copyFileIfNeeded(lockFileName, new File((String) null));
        }
    }
}
