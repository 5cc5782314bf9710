/*
 * Runs a caller-supplied Realm.Transaction on a separate Realm opened from the stored
 * configuration, so the write happens on whatever thread calls run() and not through the caller's
 * realm. It begins a write, executes the transaction, commits and keeps the resulting version ID.
 * Once the write has begun, it always cancels any still-open write and closes that instance. With
 * notifyCallbacks set, the outcome is posted through the notifier; otherwise a failure is rethrown
 * from run().
 */
package app.category.cache;

import io.realm.exceptions.RealmException;
import io.realm.internal.OsSharedRealm;
import io.realm.internal.RealmNotifier;

/**
 * Runs a transaction on its own Realm instance and reports the outcome through the notifier.
 */
public class AsyncTransactionRunnable implements Runnable {
    /**
     * The caller's realm; only the posted success task reads it, to check whether it is closed and
     * to compare its version.
     */
    public final Realm realm;
    public final Realm.Transaction transaction;
    public final RealmConfiguration configuration;
    /**
     * When false, nothing is posted to the notifier and a failure surfaces as an exception thrown
     * from run() itself.
     */
    public final boolean notifyCallbacks;
    public final Realm.Transaction.OnSuccess successCallback;
    public final Realm.Transaction.OnError errorCallback;
    public final RealmNotifier notifier;

    public AsyncTransactionRunnable(Realm realm,
                             RealmConfiguration configuration,
                             Realm.Transaction transaction,
                             boolean notifyCallbacks,
                             Realm.Transaction.OnSuccess successCallback,
                             RealmNotifier notifier,
                             Realm.Transaction.OnError errorCallback) {
        this.realm = realm;
        this.configuration = configuration;
        this.transaction = transaction;
        this.notifyCallbacks = notifyCallbacks;
        this.successCallback = successCallback;
        this.notifier = notifier;
        this.errorCallback = errorCallback;
    }

    @Override
    public void run() {
        // An interrupt before any work returns at once, so no Realm is opened and no callback is
        // posted.
        if(Thread.currentThread().isInterrupted()) {
            return;
        }
        Realm bgRealm = Realm.getInstance(configuration);

        bgRealm.checkIfValid();
        bgRealm.sharedRealm.beginTransaction();
        Throwable exception = null;
        // Stays null unless the commit succeeds, and that non-null value is what later selects the
        // success path.
        OsSharedRealm.a versionId = null;
        try {
            transaction.execute(bgRealm);
            // Returning here skips the commit; the finally block still cancels the open write and
            // closes the instance, and no callback is posted because the code after it never runs.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            bgRealm.checkIfValid();
            bgRealm.sharedRealm.commitTransaction();
            versionId = bgRealm.sharedRealm.getVersionID();
        } catch (Throwable e) {
            exception = e;
        } finally {
            try {
                if (bgRealm.isInTransaction()) {
                    bgRealm.cancelTransaction();
                }
            } finally {
                // Nested so close() still runs even when cancelTransaction throws.
                bgRealm.close();
            }
        }

        if(notifyCallbacks) {
            // A successful commit with no success callback posts nothing, because exception is
            // null on that path.
            if(versionId != null && successCallback != null) {
                final OsSharedRealm.a version = versionId;
                notifier.post(new Runnable() {
                    @Override
                    public void run() {
                        // A closed realm is not compared; the callback fires immediately.
                        if (realm.isClosed()) {
                            successCallback.onSuccess();
                        }
                        // Wait until this realm has caught up with the committed version
                        else if(realm.sharedRealm.getVersionID().compareTo(version) < 0) {
                            // Deferred to the realm's own notifier, so onSuccess runs only when
                            // that notifier runs its transaction callbacks.
                            realm.sharedRealm.realmNotifier.addTransactionCallback(new Runnable() {
                                @Override
                                public void run() {
                                    successCallback.onSuccess();
                                }
                            });
                        }
                        else {
                            successCallback.onSuccess();
                        }
                    }
                });
            }
            else if (exception != null) {
                final Throwable cause = exception;
                notifier.post(new Runnable() {
                    @Override
                    public void run() {
                        // Without an error callback, the failure is thrown as RealmException on
                        // the notifier's thread.
                        if(errorCallback == null) {
                            throw new RealmException("Async transaction failed", cause);
                        }
                        else {
                            errorCallback.onError(cause);
                        }
                    }
                });
            }
        } else {
            if (exception != null) {
                // Thrown on the running thread, after the background instance has already been
                // closed.
                throw new RealmException("Async transaction failed", exception);
            }
        }
    }
}
