/*
 * Coordinates account login, registration, password reset and logout, and keeps the signed-in
 * user's account model both in memory and in secure storage. Each start method checks for the main
 * thread and validates its input. It then refuses while another account loader is fetching or a
 * logout is running; otherwise it builds a loader through a setup helper, asks the loader to form
 * its request and hands it to the net queue at HIGH priority. When the loader finishes, its
 * listener (an inner class) either stores a model and posts a success event, or maps the error and
 * posts a failure event, and then clears the loader field so a new operation may start. The start,
 * cancel and state methods are synchronized on the manager, so the loader fields, the logout flag
 * and the model share one monitor; the listener callbacks are not synchronized.
 */
package com.obletix.mobile.manager.account;

import static com.obletix.mobile.foundation.util.LFMapUtils.mapOf;
import static com.obletix.mobile.foundation.util.LFReflectionUtils.getQualifiedCallingMethodName;

import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.loader.LFLoader.LFLoaderListener;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.model.account.LFUserAccountModel;
import com.obletix.mobile.foundation.util.LFStringUtils;
import com.obletix.mobile.foundation.util.LFThreadUtils;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.account.clip.LMAccountCLIPLoader.LoaderContext;
import com.obletix.mobile.manager.account.clip.LMAccountCLIPLoaderResult;
import com.obletix.mobile.manager.account.clip.LMAccountLoginLoader;
import com.obletix.mobile.manager.account.clip.LMAccountRegistrationLoader;
import com.obletix.mobile.manager.account.clip.LMAccountResetPasswordLoader;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.networkqueue.LMNetQueueManager;
import com.obletix.mobile.manager.networkqueue.LMNetQueueManager.LMNetQueueManagerPriority;
import com.obletix.mobile.manager.storage.LMSecureStorageManager;

/**
 * Manager for Account module. Responsible for:
 * 1. Setting up and running account related requests.
 * 2. Storing and removing user account model from secure data storage.
 *
 */
public class LMAccountManager {
    // error codes for EVENT_SEND_RESET_PASSWORD_FAILED event
    public static final int MANAGER_ERROR_RESET_PASSWORD_UNKNOWN_ERROR = 1;
    /**
     * Reset password codes use 1 and 2 and registration codes use 3 through 16, so a value never
     * means different things on the two failure events; mapResetPasswordError and
     * mapAccountRegistrationError produce them.
     */
    public static final int MANAGER_ERROR_RESET_PASSWORD_UNREGISTERED_EMAIL = 2;

    // error codes for EVENT_REGISTER_NEW_USER_FAILED event

    // this error code is used for all the errors which are not
    // included in any of the other error codes
    public static final int MANAGER_ERROR_REGISTRATION_UNKNOWN_ERROR = 3;
    /**
     * Values 4 through 16 come from mapAccountRegistrationError, which maps loader payloads 1
     * through 13 to these codes, each three higher; for example payload 1 gives EMAIL_USED (4) and
     * payload 13 gives INCLUDES_INVALID_CHARACTER (16).
     */
    public static final int MANAGER_ERROR_REGISTRATION_EMAIL_USED = 4;
    public static final int MANAGER_ERROR_REGISTRATION_INVALID_ZIP_CODE = 5;
    public static final int MANAGER_ERROR_REGISTRATION_INVALID_ZIP_CODE_STATE_COMBINATION = 6;
    public static final int MANAGER_ERROR_REGISTRATION_INVALID_USER_ID = 7;
    public static final int MANAGER_ERROR_REGISTRATION_INVALID_EMAIL_ADDRESS = 8;
    public static final int MANAGER_ERROR_REGISTRATION_INVALID_PASSWORD_LENGTH = 9;
    public static final int MANAGER_ERROR_REGISTRATION_INVALID_PID_NID_ZID = 10;
    public static final int MANAGER_ERROR_REGISTRATION_SERVER_DB_ERROR = 11;
    public static final int MANAGER_ERROR_REGISTRATION_SERVER_EXCEPTION = 12;
    public static final int MANAGER_ERROR_REGISTRATION_SCHEDULE_NOT_DEFINED = 13;
    public static final int MANAGER_ERROR_REGISTRATION_INCLUDES_COMMON_WORDS = 14;
    public static final int MANAGER_ERROR_REGISTRATION_INCLUDES_USER_ID = 15;
    public static final int MANAGER_ERROR_REGISTRATION_INCLUDES_INVALID_CHARACTER = 16;

    // events posted to event manager
    public static final String EVENT_USER_LOGGED_IN = "event.account.user.login";
    /**
     * Login failure carries the raw LFError under EVENT_DATA_KEY_ERROR_INFO, while the
     * registration and reset failures put an int code under that same key.
     */
    public static final String EVENT_USER_LOGIN_FAILED = "event.account.user.login.failed";
    /**
     * logout posts this before it clears the stored model and posts EVENT_USER_LOGGED_OUT after;
     * both carry null data, so the old model is still held when this event goes out.
     */
    public static final String EVENT_USER_WILL_LOG_OUT = "event.account.user.logout";
    public static final String EVENT_USER_LOGGED_OUT = "event.account.user.logout.completed";
    public static final String EVENT_RESET_PASSWORD_SENT = "event.account.reset.password";
    public static final String EVENT_SEND_RESET_PASSWORD_FAILED = "event.account.reset.password.failed";
    public static final String EVENT_NEW_USER_REGISTERED = "event.account.user.register";
    public static final String EVENT_REGISTER_NEW_USER_FAILED = "event.account.user.register.failed";

    // extras for events
    public static final String EVENT_DATA_KEY_USER_ACCOUNT = "event.account.data.key.user.account";
    /**
     * EVENT_DATA_KEY_USER_ACCOUNT holds the just-stored LFUserAccountModel on login and
     * registration success; EVENT_DATA_KEY_EMAIL_ADDRESS is set on both reset password events.
     */
    public static final String EVENT_DATA_KEY_ERROR_INFO = "event.account.data.key.error.info";
    public static final String EVENT_DATA_KEY_EMAIL_ADDRESS = "event.account.data.key.email";

    /**
     * Values follow the order in which loginWithEmail tests them, and the first failing check
     * decides; a call off the main thread returns NOT_ON_MAIN_THREAD even when the email is also
     * invalid.
     */
    public enum LOGIN_START_RESULT {
        LOGIN_START_RESULT_NOT_ON_MAIN_THREAD,              // Must be called from the UI thread
        LOGIN_START_RESULT_ALREADY_LOGGED_IN,               // Already logged in, no need to login
        LOGIN_START_RESULT_INVALID_EMAIL,                   // Invalid email address
        LOGIN_START_RESULT_INVALID_PASSWORD,                // Invalid password
        LOGIN_START_RESULT_ACCOUNT_ACCESS_IN_PROGRESS,      // A register (or reset password or logout) is in progress
        LOGIN_START_RESULT_LOGIN_IN_PROGRESS,               // Login is already in progress
        LOGIN_START_RESULT_CANT_FORM_REQUEST,               // Could not form the login request
        LOGIN_START_RESULT_CANT_QUEUE_REQUEST,              // Could not queue the login request
        LOGIN_START_RESULT_SUCCESS,                         // Successfully started login process
    }

    /**
     * Same scheme as LOGIN_START_RESULT for registerWithEmail, but with no already-logged-in case,
     * because registration never looks at the stored model.
     */
    public enum REGISTER_START_RESULT {
        REGISTER_START_RESULT_NOT_ON_MAIN_THREAD,           // Must be called from the UI thread
        REGISTER_START_RESULT_INVALID_EMAIL,                // Invalid email address
        REGISTER_START_RESULT_INVALID_PASSWORD,             // Invalid password
        REGISTER_START_RESULT_ACCOUNT_ACCESS_IN_PROGRESS,   // A login (or reset password or logout) is in progress
        REGISTER_START_RESULT_REGISTRATION_IN_PROGRESS,     // Registration is already in progress
        REGISTER_START_RESULT_CANT_FORM_REQUEST,            // Could not form the register request
        REGISTER_START_RESULT_CANT_QUEUE_REQUEST,           // Could not queue the register request
        REGISTER_START_RESULT_SUCCESS,                      // Successfully started register process
    }

    /**
     * storeUserAccountModel writes the serialized model under this secure storage key, and
     * loadUserAccountModel reads it back from the same key.
     */
    protected static final String SECURE_STORAGE_KEY_USER_ACCOUNT_INFO = "LMAccountManagerSecureStorageKeyAccountInfo";

    /**
     * The in-memory account, where null means logged out. Only loadUserAccountModel and
     * storeUserAccountModel assign it, and isLoggedIn tests only whether it is null.
     */
    private LFUserAccountModel mUserAccountModel;
    /**
     * Set by the constructor; the configuration, device and application managers are passed to
     * every loader the setup helpers build.
     */
    private LMDeviceManager mDeviceManager;
    private LMConfigurationManager mConfigManager;
    private LMNetQueueManager mNetQueueManager;
    private LMSecureStorageManager mSecureStorageManager;
    private LMApplicationManager mApplicationManager;

    /**
     * loader running the login process
     */
    protected LMAccountLoginLoader mLoginLoader;

    /**
     * loader running the register process
     */
    protected LMAccountRegistrationLoader mRegistrationLoader;

    /**
     * loader running the reset password process
     */
    protected LMAccountResetPasswordLoader mResetPasswordLoader;

    /**
     * True only while logout is between its two posts; a finally block resets it, so a throwing
     * handler or storage call cannot leave it set and block every later start call.
     */
    protected boolean mLogoutInProgress;
    /**
     * Receives every account event posted by logout and by the three listener classes.
     */
    private LMEventManager mEventManager;

    /**
     * Initializes the account manager
     * @param configManager
     * @param secureStorageManager
     * @param netQueueManager
     * @param eventManager
     * @param deviceManager
     * @param applicationManager
     */
    public LMAccountManager(final LMConfigurationManager configManager,
                            final LMSecureStorageManager secureStorageManager,
                            final LMNetQueueManager netQueueManager,
                            final LMEventManager eventManager,
                            final LMDeviceManager deviceManager,
                            final LMApplicationManager applicationManager) {

        // Validate.notNull throws IllegalArgumentException with the given message when an argument
        // is null, so a manager is never built with a missing collaborator.
        Validate.notNull(configManager, "Config Manager must not be null!");
        Validate.notNull(secureStorageManager, "Secure Storage Manager must not be null!");
        Validate.notNull(netQueueManager, "Net Queue Manager must not be null!");
        Validate.notNull(eventManager, "Event Manager must not be null!");
        Validate.notNull(deviceManager, "Device Manager must not be null!");
        Validate.notNull(applicationManager, "Application Manager must not be null");

        mConfigManager = configManager;
        mSecureStorageManager = secureStorageManager;
        mNetQueueManager = netQueueManager;
        mEventManager = eventManager;
        mDeviceManager = deviceManager;
        mApplicationManager = applicationManager;
        mLogoutInProgress = false;

        // Runs last because it reads through mSecureStorageManager; if an account was stored
        // earlier, the new manager starts out logged in. The boolean it returns is ignored here.
        loadUserAccountModel();
    }

    /**
     * clip request to login
     *
     * @param emailAddress
     * @param password
     * @return
     */
    public synchronized LOGIN_START_RESULT loginWithEmail(final String emailAddress, final String password) {
        // The qualified caller name is looked up only when LFLog.isLogging(2) is true, so the
        // lookup is skipped at other logging levels; every traced method below uses this same
        // guard.
        if (LFLog.isLogging(2)) {
            LFLog.v("LFAccount", getQualifiedCallingMethodName(this));
        }

        // Starts as SUCCESS and only the failing branches overwrite it, so a request that is
        // formed and queued leaves it at SUCCESS.
        LOGIN_START_RESULT result = LOGIN_START_RESULT.LOGIN_START_RESULT_SUCCESS;

        // Off the main thread the assertion is logged and the result is NOT_ON_MAIN_THREAD; none
        // of the other checks run.
        if (!isOnMainThread()) {
            LFLog.assertFail("LFAccount", "loginWithEmail must be called from the main thread");
            result = LOGIN_START_RESULT.LOGIN_START_RESULT_NOT_ON_MAIN_THREAD;
        } else {
            LFUserAccountModel model = getUserAccountModel();
            // Already logged in here means a held model with both a non-empty email and a
            // non-empty password; a model lacking either lets a login start, even though
            // isLoggedIn reports true for it.
            if (model != null
                && !TextUtils.isEmpty(model.getUserEmail())
                && !TextUtils.isEmpty(model.getPassword())) {
                LFLog.assertFail("LFAccount", "loginWithEmail failed: User is already logged in");
                result = LOGIN_START_RESULT.LOGIN_START_RESULT_ALREADY_LOGGED_IN;
            } else if (!isValidEmail(emailAddress)) {
                LFLog.d("LFAccount", "loginWithEmail failed: Email address not valid");
                result = LOGIN_START_RESULT.LOGIN_START_RESULT_INVALID_EMAIL;
            } else if (!isValidPassword(password)) {
                LFLog.d("LFAccount", "loginWithEmail failed: Password not valid");
                result = LOGIN_START_RESULT.LOGIN_START_RESULT_INVALID_PASSWORD;
            } else if (isRegisteringWithEmail() || isSendingResetPasswordEmail() || mLogoutInProgress) {
                // The assertion flags a login loader that is still assigned while another
                // operation runs; the result is the same either way.
                if (mLoginLoader != null) {
                    LFLog.assertFail("LFAccount", "mLoginLoader should be null if (register||reset||logout) is in progress");
                }
                result = LOGIN_START_RESULT.LOGIN_START_RESULT_ACCOUNT_ACCESS_IN_PROGRESS;
            } else if (isLoggingInWithEmail()) {
                LFLog.d("LFAccount", "loginWithEmail failed: Already in progress");
                result = LOGIN_START_RESULT.LOGIN_START_RESULT_LOGIN_IN_PROGRESS;
            } else {
                // Set the loader up
                mLoginLoader = setupLoginLoader(emailAddress, password);

                // Form login request and queue
                boolean formed = mLoginLoader.formLoginRequest(emailAddress, password);
                // A request that cannot be formed drops the new loader at once, so
                // isLoggingInWithEmail does not see it and the next call can start over.
                if (!formed) {
                    LFLog.d("LFAccount", "loginWithEmail failed: Unable to form request");
                    mLoginLoader = null;
                    result = LOGIN_START_RESULT.LOGIN_START_RESULT_CANT_FORM_REQUEST;
                } else {
                    // The loader goes to the net queue at HIGH priority; a false return becomes
                    // CANT_QUEUE_REQUEST, and after a true return LoginWithEmailListener reports
                    // the outcome once the loader finishes.
                    boolean queued = mNetQueueManager.cutInLineForLoader(mLoginLoader, LMNetQueueManagerPriority.HIGH);
                    if (!queued) {
                        result = LOGIN_START_RESULT.LOGIN_START_RESULT_CANT_QUEUE_REQUEST;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Cancels an initiated login with email process.
     */
    public synchronized void cancelLoginWithEmail() {
        if (LFLog.isLogging(2)) {
            LFLog.v("LFAccount", getQualifiedCallingMethodName(this));
        }

        // Only a loader that is still fetching is cancelled and released; when nothing is fetching
        // the call does nothing, so a second cancel has no effect.
        if (isLoggingInWithEmail()) {
            mLoginLoader.cancelFetch();
            mLoginLoader = null;
        }
    }

    /**
     * Is there an on-going login attempt with email address
     *
     * @return
     */
    public synchronized boolean isLoggingInWithEmail() {
        // A loader that exists but is not fetching does not count, so this is false both before a
        // login starts and once its loader stops fetching.
        return mLoginLoader != null && mLoginLoader.isFetching();
    }

    /**
     * register a new user with email and password
     *
     * @return
     */
    public synchronized REGISTER_START_RESULT registerWithEmail(final String emailAddress,
                                                                final String password,
                                                                final boolean superSaverNewsletter,
                                                                final boolean partnerNewsletter) {
        if (LFLog.isLogging(2)) {
            LFLog.v("LFAccount", getQualifiedCallingMethodName(this));
        }

        REGISTER_START_RESULT result = REGISTER_START_RESULT.REGISTER_START_RESULT_SUCCESS;

        // Checks run in the order of REGISTER_START_RESULT and the first failure decides; unlike
        // login, a stored account does not block registration.
        if (!isOnMainThread()) {
            LFLog.assertFail("LFAccount", "registerWithEmail must be called from the main thread");
            result = REGISTER_START_RESULT.REGISTER_START_RESULT_NOT_ON_MAIN_THREAD;
        } else if (!isValidEmail(emailAddress)) {
            LFLog.d("LFAccount", "registerWithEmail failed: Email address not valid");
            result = REGISTER_START_RESULT.REGISTER_START_RESULT_INVALID_EMAIL;
        } else if (!isValidNewPassword(password)) {
            LFLog.d("LFAccount", "registerWithEmail failed: Password not valid");
            result = REGISTER_START_RESULT.REGISTER_START_RESULT_INVALID_PASSWORD;
        } else if (isLoggingInWithEmail() || isSendingResetPasswordEmail() || mLogoutInProgress) {
            if (mRegistrationLoader != null) {
                LFLog.assertFail("LFAccount",
                        "mRegistrationLoader should be null if (login||reset||logout) is in progress");
            }
            result = REGISTER_START_RESULT.REGISTER_START_RESULT_ACCOUNT_ACCESS_IN_PROGRESS;
        } else if (isRegisteringWithEmail()) {
            LFLog.d("LFAccount", "registerWithEmail failed: Already in progress");
            result = REGISTER_START_RESULT.REGISTER_START_RESULT_REGISTRATION_IN_PROGRESS;
        } else {
            // Set the loader up
            mRegistrationLoader = setupRegistrationLoader(emailAddress, password);

            // Form register request and queue
            boolean formed = mRegistrationLoader.formRegistrationRequest(emailAddress,
                                                                         password,
                                                                         superSaverNewsletter,
                                                                         partnerNewsletter);
            // The two newsletter flags reach only formRegistrationRequest; the loader context
            // holds just the email and password, so the listener never sees the flags.
            if (!formed) {
                LFLog.d("LFAccount", "registerWithEmail failed: Unable to form request");
                mRegistrationLoader = null;
                result = REGISTER_START_RESULT.REGISTER_START_RESULT_CANT_FORM_REQUEST;
            } else {
                // A false return from the queue yields CANT_QUEUE_REQUEST; otherwise
                // RegisterWithEmailListener reports the outcome later.
                boolean queued = mNetQueueManager.cutInLineForLoader(mRegistrationLoader, LMNetQueueManagerPriority.HIGH);
                if (!queued) {
                    result = REGISTER_START_RESULT.REGISTER_START_RESULT_CANT_QUEUE_REQUEST;
                }
            }
        }
        return result;
    }

    /**
     * cancel the initiated registration
     */
    public synchronized void cancelRegisterWithEmail() {
        if (LFLog.isLogging(2)) {
            LFLog.v("LFAccount", getQualifiedCallingMethodName(this));
        }

        // Same rule as cancelLoginWithEmail: only a fetching registration is cancelled, and the
        // field is cleared so a new registration may start.
        if (isRegisteringWithEmail()) {
            mRegistrationLoader.cancelFetch();
            mRegistrationLoader = null;
        }
    }

    /**
     * checks whether there is ongoing registration
     *
     * @return
     */
    public synchronized boolean isRegisteringWithEmail() {
        // Same fetching test as isLoggingInWithEmail, applied to the registration loader; login
        // and reset password consult it before they start.
        return mRegistrationLoader != null && mRegistrationLoader.isFetching();
    }

    /**
     * send reset password request asking for password reset with email address.
     * Only the email address is sent, never the password.
     * @param emailAddress
     * @return true if the request was queued
     */
    public synchronized boolean sendResetPasswordEmail(final String emailAddress) {
        if (LFLog.isLogging(2)) {
            LFLog.v("LFAccount", getQualifiedCallingMethodName(this));
        }

        // Starts true and each refusal sets it false; on the queuing path it takes the queue's own
        // return value.
        boolean success = true;

        // Here the main-thread check only asserts and sets nothing, so unless LFLog.assertFail
        // ends the call, the checks below still run.
        if (!isOnMainThread()) {
            LFLog.assertFail("LFAccount", "sendResetPasswordEmail must be called from the main thread");
        }

        // A plain false gives the caller no reason for the refusal, unlike the enum results of
        // login and registration; the debug logs are the only record of which check failed.
        if (!isValidEmail(emailAddress)) {
            LFLog.d("LFAccount", "sendResetPasswordEmail failed: Email address not valid");
            success = false;
        } else if (isLoggingInWithEmail() || isRegisteringWithEmail() || mLogoutInProgress) {
            if (mResetPasswordLoader != null) {
                LFLog.assertFail("LFAccount",
                        "mResetPasswordLoader should be null if (login||register||logout) is in progress");
            }
            success = false;
        } else if (isSendingResetPasswordEmail()) {
            LFLog.d("LFAccount", "sendResetPasswordEmail failed: Already in progress");
            success = false;
        } else {
            // Setup the loader
            mResetPasswordLoader = setupResetPasswordLoader(emailAddress);

            // Form and queue the request
            boolean formed = mResetPasswordLoader.formResetPasswordRequest(emailAddress);
            // A reset loader that cannot form its request is dropped at once, so
            // isSendingResetPasswordEmail stays false and a retry can begin.
            if (!formed) {
                LFLog.d("LFAccount", "sendResetPasswordEmail failed: Unable to form request");
                mResetPasswordLoader = null;
                success = false;
            } else {
                success = mNetQueueManager.cutInLineForLoader(mResetPasswordLoader, LMNetQueueManagerPriority.HIGH);
            }
        }

        return success;
    }

    /**
     * cancel sending reset password request
     */
    public synchronized void cancelSendResetPasswordEmail() {
        if (LFLog.isLogging(2)) {
            LFLog.v("LFAccount", getQualifiedCallingMethodName(this));
        }

        // Only a fetching reset request is cancelled; clearing the field lets login, registration
        // or logout proceed right after.
        if (isSendingResetPasswordEmail()) {
            mResetPasswordLoader.cancelFetch();
            mResetPasswordLoader = null;
        }
    }

    /**
     * user requested sending the reset password request
     *
     * @return
     */
    public synchronized boolean isSendingResetPasswordEmail() {
        // Consulted by login, registration and logout before they start, and by
        // sendResetPasswordEmail to refuse a second reset.
        return mResetPasswordLoader != null && mResetPasswordLoader.isFetching();
    }

    /**
     * Logs out from email login
     */
    public synchronized boolean logout() {
        if (LFLog.isLogging(2)) {
            LFLog.v("LFAccount", getQualifiedCallingMethodName(this));
        }

        boolean result = true;

        // As in sendResetPasswordEmail, this check only asserts, so by itself it does not stop the
        // logout below.
        if (!isOnMainThread()) {
            LFLog.assertFail("LFAccount", "logout must be called from the main thread");
        }

        // Logout is refused with false while a login, registration or reset loader is still
        // fetching; the caller must cancel that operation or wait for its listener first.
        if (isLoggingInWithEmail() || isRegisteringWithEmail() || isSendingResetPasswordEmail()) {
            if (mLogoutInProgress) {
                LFLog.assertFail("LFAccount", "mLogoutInProgress should be false if (login||register||reset password) is in progress");
            }
            result = false;
        } else {
            // With the flag set, any start call that reaches its checks during the posts below,
            // such as one made from an event handler on this thread, is refused.
            mLogoutInProgress = true;
            try {
                // alert the event manager that a logout is going to occur.
                mEventManager.post(EVENT_USER_WILL_LOG_OUT, null);
                // Passing null clears the in-memory model and writes null under the storage key;
                // the storage result is not checked, so LOGGED_OUT is posted and true is returned
                // whatever the write reports.
                this.storeUserAccountModel(null);
                mEventManager.post(EVENT_USER_LOGGED_OUT, null);
            } finally {
                mLogoutInProgress = false;
            }
        }

        return result;
    }

    /**
     * call from within the main UI thread
     * @return
     */
    public synchronized boolean isLoggedIn() {
        // The main-thread check only asserts; the answer is just whether a model is held, whatever
        // its fields contain.
        if (!isOnMainThread()) {
            LFLog.assertFail("LFAccount", "isLoggedIn must be called from the main thread");
        }
        return mUserAccountModel != null;
    }

    /**
     * call from within the main UI thread
     * to get a non copy version of the user account
     * @return
     */
    public synchronized LFUserAccountModel getUserAccountModel() {
        if (!isOnMainThread()) {
            LFLog.assertFail("LFAccount", "getUserAccountModel must be called from the main thread");
            LFLog.assertFail("LFAccount", "getUserAccountModel must be called from the main thread");
        }
        // The held instance itself is returned, so a caller's changes to it are seen by this
        // manager at once, but this manager writes them to secure storage only when
        // storeUserAccountModel runs.
        return mUserAccountModel;
    }

    /**
     * validate the string as a valid email address
     *
     * @param email
     * @return
     */
    public boolean isValidEmail(final String email) {
        boolean result;

        // A non-empty mobile.account.email.regex value replaces LFStringUtils' default email
        // check; an empty value, or null since TextUtils.isEmpty counts it as empty, falls back to
        // the default.
        String regex = mConfigManager.getStringValueForKey("mobile.account.email.regex");
        if (!TextUtils.isEmpty(regex)) {
            result = LFStringUtils.isValidEmail(email, regex);
        } else {
            result = LFStringUtils.isValidEmail(email);
        }
        return result;
    }

    /**
     * makes sure password conforms to the standards
     *
     * @param password
     * @return
     */
    public boolean isValidPassword(final String password) {
        boolean result = false;
        // A null or empty password fails before the configuration is read; otherwise the pattern
        // under mobile.account.password.regex decides. loginWithEmail uses this check.
        if (!TextUtils.isEmpty(password)) {
            String regex = mConfigManager.getStringValueForKey("mobile.account.password.regex");
            result = LFStringUtils.isValid(password, regex);
        }
        return result;
    }

    /**
     * makes sure new password conforms to the standards
     *
     * @param password
     * @return
     */
    public boolean isValidNewPassword(final String password) {
        boolean result = false;
        // Same as isValidPassword but with the mobile.account.password.regex.new key;
        // registerWithEmail uses it for passwords being created.
        if (!TextUtils.isEmpty(password)) {
            String regex = mConfigManager.getStringValueForKey("mobile.account.password.regex.new");
            result = LFStringUtils.isValid(password, regex);
        }
        return result;
    }

    /**
     * Loads the user account model from secure storage
     */
    protected boolean loadUserAccountModel() {
        // Reads the serialized string under the storage key and deserializes it into the field;
        // returns whether a model resulted.
        String serializedAccountModel = mSecureStorageManager.getString(SECURE_STORAGE_KEY_USER_ACCOUNT_INFO);
        mUserAccountModel = LFUserAccountModel.deserialize(serializedAccountModel, LFUserAccountModel.class);
        return (mUserAccountModel != null);
    }

    /**
     * Stores the user account model in secure storage
     */
    protected boolean storeUserAccountModel(LFUserAccountModel userAccountModel) {
        // The field is set before the write, so the in-memory state changes even if setString
        // reports failure; a null model is stored as a null string, which is how logout clears the
        // account.
        mUserAccountModel = userAccountModel;
        String serializedAccountModel = (mUserAccountModel != null) ? mUserAccountModel.serialize() : null;
        // setString takes the value first and the key second; its result is the return value here.
        return mSecureStorageManager.setString(serializedAccountModel, SECURE_STORAGE_KEY_USER_ACCOUNT_INFO);
    }

    /**
     * sets up the login loader with the required parameters and the loader listener
     *
     * @param emailAddress
     * @param password
     * @return
     */
    LMAccountLoginLoader setupLoginLoader(String emailAddress, String password) {
        // Each call builds a fresh loader. The email and password travel in the LoaderContext, so
        // LoginWithEmailListener can read them back from the loader and build the stored model.
        LMAccountLoginLoader loginLoader = new LMAccountLoginLoader(mConfigManager, mDeviceManager, mApplicationManager);
        LoaderContext loaderContext = new LoaderContext(emailAddress, password);
        loginLoader.setLoaderContext(loaderContext);
        loginLoader.setListener(new LoginWithEmailListener());
        return loginLoader;
    }

    /**
     * sets up the registration loader with the required parameters and the loader listener
     *
     * @param emailAddress
     * @param password
     * @return
     */
    LMAccountRegistrationLoader setupRegistrationLoader(String emailAddress, String password) {
        LMAccountRegistrationLoader registrationLoader =
                new LMAccountRegistrationLoader(mConfigManager, mDeviceManager, mApplicationManager);
        // Registration uses the same LoaderContext shape as login, so RegisterWithEmailListener
        // builds its model the same way.
        LoaderContext loaderContext = new LoaderContext(emailAddress, password);
        registrationLoader.setLoaderContext(loaderContext);
        registrationLoader.setListener(new RegisterWithEmailListener());
        return registrationLoader;
    }

    /**
     * sets up the reset password loader with the required parameters and the loader listener
     *
     * @param emailAddress
     * @return
     */
    LMAccountResetPasswordLoader setupResetPasswordLoader(String emailAddress) {
        LMAccountResetPasswordLoader resetPasswordLoader = 
                new LMAccountResetPasswordLoader(mConfigManager, mDeviceManager, mApplicationManager);
        // The password slot is null because a reset needs only the email, both for the request and
        // for the address echoed in the reset events.
        LoaderContext loaderContext = new LoaderContext(emailAddress, null);
        resetPasswordLoader.setLoaderContext(loaderContext);
        resetPasswordLoader.setListener(new ResetPasswordListener());
        return resetPasswordLoader;
    }

    ////////////////////////////////////////////////
    // Loader Listener implementations
    ////////////////////////////////////////////////

    /**
     * fire events based on the result
     */
    protected class LoginWithEmailListener implements LFLoaderListener<LMAccountCLIPLoaderResult> {

        /**
         * Called with the finished login loader; the stored model combines the email and password
         * from the loader context with the user id from the result, and the event carries that
         * same instance.
         */
        @Override
        public void onLoaderSuccess(LFLoader<LMAccountCLIPLoaderResult> loader, LMAccountCLIPLoaderResult result) {
            if (LFLog.isLogging(2)) {
                LFLog.v("LFAccount", getQualifiedCallingMethodName(this));
            }

            LoaderContext loaderContext;
            Object loaderContextObj = loader.getLoaderContext();

            // A context of another type gets only an assertion: no model is stored, no event is
            // posted and mLoginLoader keeps its value.
            if (!(loaderContextObj instanceof LoaderContext)) {
                LFLog.assertFail("LFAccount", "incorrect loader context type");
            } else {
                loaderContext = (LoaderContext) loaderContextObj;

                LFUserAccountModel model = new LFUserAccountModel(
                        loaderContext.getEmailAddress(),
                        null,
                        result.getUserId(),
                        loaderContext.getPassword());
                // Storing before posting means handlers of EVENT_USER_LOGGED_IN already see
                // isLoggedIn true. Clearing mLoginLoader afterwards lets a later loginWithEmail
                // pass the in-progress check, though ALREADY_LOGGED_IN will then stop it.
                LMAccountManager.this.storeUserAccountModel(model);
                mEventManager.post(
                        EVENT_USER_LOGGED_IN,
                        mapOf(new String[] { EVENT_DATA_KEY_USER_ACCOUNT }, new Object[] { model }));
                LMAccountManager.this.mLoginLoader = null;
            }
        }

        /**
         * Failure needs no context: the raw LFError is posted unmapped, and the loader is released
         * so a retry can start.
         */
        @Override
        public void onLoaderFailure(LFLoader<LMAccountCLIPLoaderResult> loader, LFError error) {
            if (LFLog.isLogging(2)) {
                LFLog.v("LFAccount", getQualifiedCallingMethodName(this));
            }

            mEventManager.post(
                    EVENT_USER_LOGIN_FAILED,
                    mapOf(new String[] { EVENT_DATA_KEY_ERROR_INFO }, new Object[] { error }));
            LMAccountManager.this.mLoginLoader = null;
        }
    }

    /**
     * fire events based on the result
     */
    protected class RegisterWithEmailListener implements LFLoaderListener<LMAccountCLIPLoaderResult> {

        /**
         * Same flow as login success but posts EVENT_NEW_USER_REGISTERED, so a successful
         * registration also leaves the new credentials stored and the user logged in.
         */
        @Override
        public void onLoaderSuccess(LFLoader<LMAccountCLIPLoaderResult> loader, LMAccountCLIPLoaderResult result) {
            if (LFLog.isLogging(2)) {
                LFLog.v("LFAccount", getQualifiedCallingMethodName(this));
            }

            LoaderContext loaderContext;
            Object loaderContextObj = loader.getLoaderContext();

            if (!(loaderContextObj instanceof LoaderContext)) {
                LFLog.assertFail("LFAccount", "incorrect loader context type");
            } else {
                loaderContext = (LoaderContext) loaderContextObj;

                LFUserAccountModel model = new LFUserAccountModel(
                        loaderContext.getEmailAddress(),
                        null,
                        result.getUserId(),
                        loaderContext.getPassword());
                LMAccountManager.this.storeUserAccountModel(model);
                mEventManager.post(
                        EVENT_NEW_USER_REGISTERED,
                        mapOf(new String[] { EVENT_DATA_KEY_USER_ACCOUNT }, new Object[] { model }));
                LMAccountManager.this.mRegistrationLoader = null;
            }
        }

        @Override
        public void onLoaderFailure(LFLoader<LMAccountCLIPLoaderResult> loader, LFError error) {
            if (LFLog.isLogging(2)) {
                LFLog.v("LFAccount", getQualifiedCallingMethodName(this));
            }

            // The LFError is reduced to one of the MANAGER_ERROR_REGISTRATION_ codes before
            // posting; for example, a payload of 6 becomes INVALID_PASSWORD_LENGTH (9).
            int errorCode = mapAccountRegistrationError(error);
            mEventManager.post(
                    EVENT_REGISTER_NEW_USER_FAILED,
                    mapOf(new String[] { EVENT_DATA_KEY_ERROR_INFO }, new Object[] { errorCode }));
            LMAccountManager.this.mRegistrationLoader = null;
        }
    }

    /**
     * fire events based on the result
     */
    protected class ResetPasswordListener implements LFLoaderListener<LMAccountCLIPLoaderResult> {
        /**
         * EVENT_RESET_PASSWORD_SENT is posted.
         *
         * @param loader the loader that fetched the items
         * @param result the result of the fetch upon completion
         */
        @Override
        public void onLoaderSuccess(LFLoader<LMAccountCLIPLoaderResult> loader, LMAccountCLIPLoaderResult result) {
            if (LFLog.isLogging(2)) {
                LFLog.v("LFAccount", getQualifiedCallingMethodName(this));
            }

            LoaderContext loaderContext;
            Object loaderContextObj = loader.getLoaderContext();

            if (!(loaderContextObj instanceof LoaderContext)) {
                LFLog.assertFail("LFAccount", "incorrect loader context type");
            } else {
                loaderContext = (LoaderContext) loaderContextObj;

                // No model is stored for a reset; the event only echoes the email from the loader
                // context, and the loader field is then cleared.
                mEventManager.post(
                        EVENT_RESET_PASSWORD_SENT,
                        mapOf(new String[] { EVENT_DATA_KEY_EMAIL_ADDRESS }, new Object[] { loaderContext.getEmailAddress() }));
                LMAccountManager.this.mResetPasswordLoader = null;
            }
        }

        /**
         * EVENT_SEND_RESET_PASSWORD_FAILED is posted.
         *
         * @param loader the loader that was fetching the items
         * @param error the result of the fetch upon completion
         */
        @Override
        public void onLoaderFailure(LFLoader<LMAccountCLIPLoaderResult> loader, LFError error) {
            if (LFLog.isLogging(2)) {
                LFLog.v("LFAccount", getQualifiedCallingMethodName(this));
            }

            // Unlike the login and registration failure handlers, this one reads the context to
            // echo the email, so a context of the wrong type posts nothing and leaves
            // mResetPasswordLoader set.
            LoaderContext loaderContext;
            Object loaderContextObj = loader.getLoaderContext();

            if (!(loaderContextObj instanceof LoaderContext)) {
                LFLog.assertFail("LFAccount", "incorrect loader context type");
            } else {
                loaderContext = (LoaderContext) loaderContextObj;

                // Payload 1 maps to UNREGISTERED_EMAIL (2); any other value, and any missing or
                // non-Integer payload, maps to UNKNOWN_ERROR (1).
                int errorCode = mapResetPasswordError(error);
                mEventManager.post(
                        EVENT_SEND_RESET_PASSWORD_FAILED,
                        mapOf(new String[] { EVENT_DATA_KEY_ERROR_INFO, EVENT_DATA_KEY_EMAIL_ADDRESS }, new Object[] { errorCode, loaderContext.getEmailAddress() }));
                LMAccountManager.this.mResetPasswordLoader = null;
            }
        }
    }

    /**
     * Turns a reset password LFError into a MANAGER_ERROR_RESET_PASSWORD_ code; a null error skips
     * the switch and returns the unknown code.
     */
    private int mapResetPasswordError(LFError error) {
        int errorCode = MANAGER_ERROR_RESET_PASSWORD_UNKNOWN_ERROR;

        // The instanceof test also rules out a null payload, so unboxing the Integer in the switch
        // cannot throw.
        if (error != null && (error.getPayload() instanceof Integer)) {
            Integer payloadErrorCode = (Integer) error.getPayload();

            // payload codes come from the reset password loader
            switch (payloadErrorCode) {
                case 1:
                    errorCode = MANAGER_ERROR_RESET_PASSWORD_UNREGISTERED_EMAIL;
                    break;
                default:
                    errorCode = MANAGER_ERROR_RESET_PASSWORD_UNKNOWN_ERROR;
                    break;
            }
        }

        return errorCode;
    }

    /**
     * Maps registration loader payloads 1 to 13 onto codes 4 to 16 case by case; null errors and
     * non-Integer payloads give REGISTRATION_UNKNOWN_ERROR (3).
     */
    private int mapAccountRegistrationError(LFError error) {
        int errorCode = MANAGER_ERROR_REGISTRATION_UNKNOWN_ERROR;

        if (error != null && (error.getPayload() instanceof Integer)) {
            Integer payloadErrorCode = (Integer) error.getPayload();

            // payload codes come from the registration loader
            switch (payloadErrorCode) {
                case 1:
                    errorCode = MANAGER_ERROR_REGISTRATION_EMAIL_USED;
                    break;
                case 2:
                    errorCode = MANAGER_ERROR_REGISTRATION_INVALID_ZIP_CODE;
                    break;
                case 3:
                    errorCode = MANAGER_ERROR_REGISTRATION_INVALID_ZIP_CODE_STATE_COMBINATION;
                    break;
                case 4:
                    errorCode = MANAGER_ERROR_REGISTRATION_INVALID_USER_ID;
                    break;
                case 5:
                    errorCode = MANAGER_ERROR_REGISTRATION_INVALID_EMAIL_ADDRESS;
                    break;
                case 6:
                    errorCode = MANAGER_ERROR_REGISTRATION_INVALID_PASSWORD_LENGTH;
                    break;
                case 7:
                    errorCode = MANAGER_ERROR_REGISTRATION_INVALID_PID_NID_ZID;
                    break;
                case 8:
                    errorCode = MANAGER_ERROR_REGISTRATION_SERVER_DB_ERROR;
                    break;
                case 9:
                    errorCode = MANAGER_ERROR_REGISTRATION_SERVER_EXCEPTION;
                    break;
                case 10:
                    errorCode = MANAGER_ERROR_REGISTRATION_SCHEDULE_NOT_DEFINED;
                    break;
                case 11:
                    errorCode = MANAGER_ERROR_REGISTRATION_INCLUDES_COMMON_WORDS;
                    break;
                case 12:
                    errorCode = MANAGER_ERROR_REGISTRATION_INCLUDES_USER_ID;
                    break;
                case 13:
                    errorCode = MANAGER_ERROR_REGISTRATION_INCLUDES_INVALID_CHARACTER;
                    break;
                // Any other number lands here; for example payload 0 or 14 yields 3, the same as
                // having no payload.
                default:
                    errorCode = MANAGER_ERROR_REGISTRATION_UNKNOWN_ERROR;
                    break;
            }
        }

        return errorCode;
    }

    /**
     * Every main-thread check in this class goes through this package-private method, so
     * overriding it in a subclass changes all of them together.
     */
    boolean isOnMainThread() {
        return LFThreadUtils.onMainThread();
    }
}
