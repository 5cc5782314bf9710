/*
 * Moves data left by the earlier app layout into the current managers, then records a completion
 * flag in the app settings that requiresMigration reads. startMigration drops any tracked task and
 * runs NCBackgroundMigration through LFAsyncTask; its doInBackground calls executeMigration, and
 * onPostExecute reports the boolean result to a weakly held delegate. executeMigration first
 * checks whether legacy preference keys, the offers database, the keystore file or image-cache
 * files exist. If any do, it upgrades preferences, files and the user account in that order, each
 * step running only after the previous one succeeded. The setDelegate/getDelegate pair is
 * synchronized because the delegate is replaced by callers and read when the task finishes.
 */
package com.obletix.ciapp.ui.migration;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.obletix.ciapp.manager.NCManagerFactory;
import com.obletix.ciapp.manager.favoriteoffer.NCFavoriteOffersManager;
import com.obletix.ciapp.security.CIKeyStore;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.LFModel;
import com.obletix.mobile.foundation.model.account.LFUserAccountModel;
import com.obletix.mobile.foundation.model.location.LFAddressModel;
import com.obletix.mobile.foundation.model.printableoffer.LFPrintableOfferModel;
import com.obletix.mobile.foundation.util.LFAsyncTask;
import com.obletix.mobile.foundation.util.LFStringUtils;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.config.LMAppSettingsManager;
import com.obletix.mobile.manager.location.LMLocationManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is responsible for migrating the data from the previous version of the app, which included Clean Slate features and apis.
 * Once the migration is done, this module shouldn't be called anymore since all the data would be using the new api.
 */
public class NCMigrationModule
{
    private final static String TAG = "NCMigration";

    // Preference Name(s)
    private static final String INTERNAL_PREF_FILENAME = "preferences_internal";

    // Key(s)
    protected static final String SECURE_STORAGE_KEY_USER_ACCOUNT_INFO = "LMAccountManagerSecureStorageKeyAccountInfo";

    // Preference Key name(s)
    private static final String PREFERENCE_SHOW_TERMS = "SHOW_TERMS";
    /**
     * ZIP_LOCATION is one of only two legacy keys whose value is read, from the default
     * preferences in upgradePreferences; USE_DEVICE_LOCATION is only detected and removed.
     */
    private static final String PREFERENCE_ZIP_LOCATION = "ZIP_LOCATION";
    private static final String PREFERENCE_USE_DEVICE_LOCATION = "USE_DEVICE_LOCATION";

    /**
     * These keys and the UAT keys below are never read for values; they appear only in
     * getAllPreCleanSlatePreferenceKeys, so their presence only triggers a migration and they are
     * then removed.
     */
    private static final String PREFERENCE_COUPONS_LOADING_DATE = "COUPONS_LOADING_DATE";
    private static final String PREFERENCE_COUPONS_GET_TIME = "COUPONS_GET_TIME";
    private static final String PREFERENCE_COUPONS_GET_INTERVAL = "COUPONS_GET_INTERVAL";
    private static final String PREFERENCE_USE_DEV_SERVERS = "USE_DEV_SERVERS";
    private static final String PREFERENCE_CLIP_URL = "CLIP_URL";
    private static final String PREFERENCE_CLIP_CONTEXT = "CLIP_CONTEXT";
    private static final String PREFERENCE_COUPONWEB_URL = "COUPONWEB_URL";
    private static final String PREFERENCE_COUPONWEB_CONTEXT = "COUPONWEB_CONTEXT";

    private static final String PREFERENCE_UAT_AUTHORITY = "UAT_AUTHORITY";
    private static final String PREFERENCE_UAT_PATH = "UAT_PATH";
    private static final String PREFERENCE_UAT_POST_TIME = "UAT_POST_TIME";
    private static final String PREFERENCE_UAT_POST_INTERVAL = "UAT_POST_INTERVAL";

    // Database Name(s)
    private static final String DB_UA = "ua.db";
    private static final String DB_OFFERS = "offers.db";
    /**
     * Both databases are deleted by upgradeFiles, but only offers.db is checked by
     * filesContainPreCleanSlateFiles, so ua.db on its own does not trigger a migration.
     */
    private static final String[] ALL_DB_NAMES = {DB_UA, DB_OFFERS};

    // Keystore File(s)
    private static final String KEYSTORE_FILENAME = "userdata.dat";

    // Database Table(s)
    private static final String OFFERS_TABLE_NAME = "offers";

    // Offers Column Name(s)
    private static final String OFFERS_COLUMN_ROW_ID = "id";
    /**
     * All columns go into the projection, but createPrintableOfferModelFromOfferCursorRow reads
     * only a subset of them.
     */
    private static final String OFFERS_COLUMN_OFFER_ID = "offerid";
    private static final String OFFERS_COLUMN_IMAGE_URL = "imageUrl";
    private static final String OFFERS_COLUMN_VALUE = "value";
    private static final String OFFERS_COLUMN_OFFER_TYPE = "type";
    private static final String OFFERS_COLUMN_BRAND = "brand";
    private static final String OFFERS_COLUMN_SUMMARY = "summary";
    private static final String OFFERS_COLUMN_L1_TEXT = "l1text";
    private static final String OFFERS_COLUMN_L2_TEXT = "l2text";
    private static final String OFFERS_COLUMN_L3_TEXT = "l3text";
    private static final String OFFERS_COLUMN_CATEGORY_ID = "categoryid";
    private static final String OFFERS_COLUMN_CATEGORY_DESC = "categorydesc";
    private static final String OFFERS_COLUMN_EXPIRATION_DATE = "expirationdate";
    private static final String OFFERS_COLUMN_ACTIVE_DATE = "activedate";
    private static final String OFFERS_COLUMN_SLOT = "slot";
    private static final String OFFERS_COLUMN_PSPT = "pSpt";
    private static final String OFFERS_COLUMN_CAN_HAS_ADI = "canHasADI";
    private static final String OFFERS_COLUMN_CPN_STATE = "cpn_state";
    private static final String OFFERS_COLUMN_SC_STATE = "sc_state";
    private static final String OFFERS_COLUMN_STORES = "stores";
    private static final String OFFERS_COLUMN_STC_DISCLAIMER = "stc_disclaimer";
    private static final String OFFERS_COLUMN_UPC_PURCHASE_QTY = "upc_purchase_qty";
    private static final String OFFERS_COLUMN_UPC_QTY_DESC = "upc_qty_desc";
    private static final String OFFERS_COLUMN_REDEMPTION_LIMIT_TEXT = "redemption_limit_text";
    /**
     * The order here does not matter to the reader, because each value is looked up by column name
     * with getColumnIndex.
     */
    private final static String[] OFFERS_PROJECTION = new String[]{OFFERS_COLUMN_ROW_ID, OFFERS_COLUMN_OFFER_ID, OFFERS_COLUMN_IMAGE_URL, OFFERS_COLUMN_VALUE, OFFERS_COLUMN_OFFER_TYPE, OFFERS_COLUMN_BRAND, OFFERS_COLUMN_SUMMARY, OFFERS_COLUMN_L1_TEXT, OFFERS_COLUMN_L2_TEXT, OFFERS_COLUMN_L3_TEXT, OFFERS_COLUMN_CATEGORY_ID, OFFERS_COLUMN_CATEGORY_DESC, OFFERS_COLUMN_EXPIRATION_DATE, OFFERS_COLUMN_ACTIVE_DATE, OFFERS_COLUMN_SLOT, OFFERS_COLUMN_PSPT, OFFERS_COLUMN_CAN_HAS_ADI, OFFERS_COLUMN_CPN_STATE, OFFERS_COLUMN_SC_STATE, OFFERS_COLUMN_STORES, OFFERS_COLUMN_STC_DISCLAIMER, OFFERS_COLUMN_UPC_PURCHASE_QTY, OFFERS_COLUMN_UPC_QTY_DESC, OFFERS_COLUMN_REDEMPTION_LIMIT_TEXT};

    // Offer Types
    private static final String OFFER_TYPE_STANDARD = "0";
    /**
     * Both values are bound as string selection arguments, so a row is copied only when its type
     * is "0" and its cpn_state is "1".
     */
    private static final String OFFER_CPN_STATE_CLIPPED = "1";

    // Member Variable(s)
    private WeakReference<Delegate> mDelegate;
    /**
     * Held for the life of the module; the constructor rejects null, so the methods below never
     * check it.
     */
    private Application mApplicationContext;
    /**
     * Set by startMigration and reset to null by cancelMigration and by onPostExecute, so it is
     * non-null only while a task is tracked.
     */
    private NCBackgroundMigration mMigrationTask;

    // Interface(s)
    public interface Delegate
    {
        /**
         * Called from onPostExecute when executeMigration returned true.
         */
        void onMigrationComplete(NCMigrationModule migrationModule);

        /**
         * Called when executeMigration returned false; the completion flag has then already been
         * stored as false.
         */
        void onMigrationFailed(NCMigrationModule migrationModule);
    }

    /**
     * Class Constructor.
     *
     * @param applicationContext        The application context.
     * @param migrationModuleDelegate   The delegate that will receive notifications on migration completion.
     */
    public NCMigrationModule(Application applicationContext, Delegate migrationModuleDelegate)
    {
        // Validate.notNull throws IllegalArgumentException for a null context. A null delegate is
        // accepted, which lets a module be built just to call requiresMigration.
        Validate.notNull(applicationContext, "<applicationContext> must not be null!");
        mApplicationContext = applicationContext;
        // A weak reference keeps the module from holding its delegate alive; wrapping null gives a
        // reference whose get returns null.
        mDelegate = new WeakReference<Delegate>(migrationModuleDelegate);
    }

    /**
     * @return true if this application requires a migration step, that is, if the migration hasn't been marked as completed yet.
     */
    public boolean requiresMigration()
    {
        // The flag is written only by markMigrationStatus. A failed run stores false, so this
        // returns true again and the next start retries the whole migration.
        return !getAppSettingsManager().getBooleanValueForKey("mobile.ui.migration.complete");
    }

    /**
     * Starts a background thread for executing the migration step.
     */
    public void startMigration()
    {
        // Cancelling first means only one task is tracked; calling startMigration twice replaces
        // the earlier task rather than running two side by side.
        cancelMigration();

        mMigrationTask = new NCBackgroundMigration();
        // The task itself is wrapped by LFAsyncTask, which executes it; the NCBackgroundMigration
        // work is executeMigration.
        LFAsyncTask<Void> asyncTask = new LFAsyncTask<Void>(mMigrationTask);
        asyncTask.execute();
    }

    /**
     * Cancels any migration tasks that may still be in progress.
     */
    public void cancelMigration()
    {
        // Does nothing when no task is tracked, so a stop can call it whether or not a migration
        // was started.
        if (mMigrationTask != null)
        {
            // The reference is dropped right after cancel so a second call does nothing.
            mMigrationTask.cancel(true);
            mMigrationTask = null;
        }
    }

    /**
     * Replaces the whole weak reference rather than mutating it; passing null detaches the
     * delegate so a finishing task reports to no one.
     */
    public synchronized void setDelegate(final Delegate delegate)
    {
        mDelegate = new WeakReference<Delegate>(delegate);
    }

    protected synchronized Delegate getDelegate()
    {
        // Returns null if the delegate was cleared or has been garbage collected.
        return mDelegate.get();
    }

    /**
     * Runs on the background thread and returns the overall result, which it has also stored as
     * the completion flag before returning.
     */
    protected boolean executeMigration()
    {
        boolean success = true;

        // Determine if our preferences or our files contain Pre Clean Slate contents.
        boolean preCleanSlateKeysExist = preferencesContainsPreCleanSlateKeys();
        // Image-cache files under the external cache directory count as legacy files too.
        boolean preCleanSlateFilesExist = filesContainPreCleanSlateFiles();

        // Example: only SHOW_TERMS=false exists. upgradePreferences marks terms accepted and
        // removes the key, upgradeFiles finds no offers database and succeeds,
        // upgradeUserAccountInfo finds no user id and succeeds, so the flag is stored true.
        if (preCleanSlateKeysExist || preCleanSlateFilesExist)
        {
            // Each step runs only if the previous one succeeded. A step that already ran keeps its
            // changes, e.g. removed preference keys, so a retry may find less to migrate.
            success = upgradePreferences();
            if (success == true)
            {
                success = upgradeFiles();
            }
            if (success == true)
            {
                // Account migration comes last, after databases and files are deleted; its failure
                // alone still marks the whole migration failed.
                success = upgradeUserAccountInfo();
            }
            // Mark this migration as success/failure.
            markMigrationStatus(success);
        }
        else
        {
            // There are no pre clean slate files needed to be migrated. Mark this migration as completed and successful.
            markMigrationStatus(true);
            success = true;
        }

        return success;
    }

    /**
     * Returns true on the first legacy key found in either the internal or the default preferences
     * file.
     */
    private boolean preferencesContainsPreCleanSlateKeys()
    {
        boolean hasPreferenceKeys = false;

        String[] preCleanSlateKeys = getAllPreCleanSlatePreferenceKeys();
        int numKeys = preCleanSlateKeys.length;
        // Both the internal and the default preferences files are checked, as upgradePreferences
        // reads and clears both.
        SharedPreferences internalPreferences = mApplicationContext.getSharedPreferences(INTERNAL_PREF_FILENAME, Context.MODE_PRIVATE);
        // getAll returns a map of the current entries; only its key set is used for the membership
        // test.
        Set<String> allInternalPreferenceKeys = internalPreferences.getAll().keySet();
        Set<String> allDefaultPreferenceKeys = PreferenceManager.getDefaultSharedPreferences(mApplicationContext).getAll().keySet();
        for (int i = 0; i < numKeys; ++i)
        {
            String preCleanSlateKey = preCleanSlateKeys[i];
            if (allInternalPreferenceKeys.contains(preCleanSlateKey) || allDefaultPreferenceKeys.contains(preCleanSlateKey))
            {
                hasPreferenceKeys = true;
                break;
            }
        }

        return hasPreferenceKeys;
    }

    private boolean filesContainPreCleanSlateFiles()
    {
        // This covers the legacy offers database, the keystore file and the image-cache entries.
        boolean fileExists = mApplicationContext.getDatabasePath(DB_OFFERS).exists() || mApplicationContext.getFileStreamPath(KEYSTORE_FILENAME).exists();

        // The loop stops at the first existing path; a true result from the database or keystore
        // check is kept either way.
        List<String> fileNames = getAllPreCleanSlateFileUrls();
        for (String fileName : fileNames)
        {
            File file = new File(fileName);
            if (file.exists())
            {
                fileExists = true;
                break;
            }
        }

        return fileExists;
    }

    // Protected API(s)

    protected LMAppSettingsManager getAppSettingsManager()
    {
        // Every read and write of the migration flag and settings goes through this manager from
        // the factory singleton.
        return LMManagerFactory.getInstance().getAppSettingsManager();
    }

    protected String[] getAllPreCleanSlatePreferenceKeys()
    {
        // The same list drives detection and deletion, so a key added here both triggers a
        // migration and is removed by upgradePreferences.
        return new String[]{PREFERENCE_SHOW_TERMS, PREFERENCE_COUPONS_LOADING_DATE, PREFERENCE_USE_DEVICE_LOCATION, PREFERENCE_ZIP_LOCATION, PREFERENCE_COUPONS_GET_TIME, PREFERENCE_COUPONS_GET_INTERVAL, PREFERENCE_USE_DEV_SERVERS, PREFERENCE_CLIP_URL, PREFERENCE_CLIP_CONTEXT, PREFERENCE_COUPONWEB_URL, PREFERENCE_COUPONWEB_CONTEXT, PREFERENCE_UAT_AUTHORITY, PREFERENCE_UAT_PATH, PREFERENCE_UAT_POST_TIME, PREFERENCE_UAT_POST_INTERVAL};
    }

    protected List<String> getAllPreCleanSlateFileUrls()
    {
        // Only direct children of the cache directory are listed; a subdirectory appears as a
        // single path and is not descended into.
        List<String> filePaths = new ArrayList<String>();

        // Add the contents of the old image cache directory.
        File imageCacheDirectoryFile = getImageCacheDirectory();
        // listFiles returns null when the directory does not exist or cannot be read, which yields
        // an empty list.
        File files[] = imageCacheDirectoryFile.listFiles();
        if (files != null)
        {
            int numFiles = files.length;
            for (int i = 0; i < numFiles; ++i)
            {
                File imageCacheFile = files[i];
                filePaths.add(imageCacheFile.getAbsolutePath());
            }
        }
        return filePaths;
    }

    private File getImageCacheDirectory()
    {
        // The path is the external storage root, then the package name, then a directory named
        // cache.
        return new File(Environment.getExternalStorageDirectory() + File.separator + mApplicationContext.getPackageName() + File.separator + "cache");
    }

    // Debugging Methods

    private void dumpPreCleanSlateDefaultSharedPreferences()
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);
        Map<String, ?> preferences = sharedPreferences.getAll();
        Set<String> keys = preferences.keySet();
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext())
        {
            String key = iterator.next();
            String value = preferences.get(key).toString();
            LFLog.d(TAG, String.format("(DefaultShared) Preference Key/Value: %s:%s", key, value));
        }

    }

    private void dumpPreCleanSlateInternalPreferences()
    {
        SharedPreferences sharedPreferences = mApplicationContext.getSharedPreferences(INTERNAL_PREF_FILENAME, Context.MODE_PRIVATE);
        Map<String, ?> preferences = sharedPreferences.getAll();
        Set<String> keys = preferences.keySet();
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext())
        {
            String key = iterator.next();
            String value = preferences.get(key).toString();
            LFLog.d(TAG, String.format("(Internal) Preference Key/Value: %s:%s", key, value));
        }
    }

    private void dumpCleanSlatePreferences()
    {
        if (getAppSettingsManager().getBooleanValueForKey("mobile.ui.accepted.tos.version") == true)
        {
            LFLog.d(TAG, "(CS Preference): TOS Accepted: " + "true");
        }
        else
        {
            LFLog.d(TAG, "(CS Preference): TOS Accepted: " + "false");
        }

        String zipCodeString = getAppSettingsManager().getStringValueForKey("mobile.location.overwrite.location");
        if (TextUtils.isEmpty(zipCodeString) == true)
        {
            LFLog.d(TAG, "(CS Preference): ZipCode Location: None Set");
        }
        else
        {
            LFAddressModel zipCodeAddressModel = LFModel.deserialize(zipCodeString, LFAddressModel.class);
            LFLog.d(TAG, "(CS Preference): ZipCode Location: " + zipCodeAddressModel.getPostalCode());
        }
    }

    private void dumpPreCleanSlateFiles()
    {
        List<String> fileNames = getAllPreCleanSlateFileUrls();
        for (String fileName : fileNames)
        {
            LFLog.d(TAG, "Pre CS File Url: " + fileName);
        }
    }

    // Protected API(s)

    protected boolean upgradePreferences()
    {
        // The result starts true and is ANDed with both commit results; migrating the values
        // themselves cannot fail this step.
        boolean success = true;

        SharedPreferences internalPreferences = mApplicationContext.getSharedPreferences(INTERNAL_PREF_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);
        LMAppSettingsManager appSettingsManager = getAppSettingsManager();

        // Migrate the TOS acceptance state.
        boolean showTermsOfService = internalPreferences.getBoolean(PREFERENCE_SHOW_TERMS, true);
        if (showTermsOfService == false)
        {
            appSettingsManager.setValueForKey("mobile.ui.accepted.tos.version", true);
        }

        // Migrate the zip code.
        String zipCode = defaultSharedPreferences.getString(PREFERENCE_ZIP_LOCATION, "");
        // Only a value passing isValid5DigitZipCode becomes the explicit location; any other
        // stored value is dropped with the key removal below.
        if (LFStringUtils.isValid5DigitZipCode(zipCode) == true)
        {
            LFAddressModel zipCodeLocationModel = new LFAddressModel();
            zipCodeLocationModel.setPostalCode(zipCode);
            LMLocationManager locationManager = LMManagerFactory.getInstance().getLocationManager();
            locationManager.setExplicitLocation(zipCodeLocationModel);
        }

        // Delete all the pre-clean slate keys from the preferences.
        String[] preCleanSlateKeys = getAllPreCleanSlatePreferenceKeys();
        // Keys are removed from both files whether or not their values were migrated, since a key
        // may live in either file.
        SharedPreferences.Editor internalEditor = internalPreferences.edit();
        SharedPreferences.Editor defaultSharedPreferenceEditor = defaultSharedPreferences.edit();
        for (String key : preCleanSlateKeys)
        {
            internalEditor.remove(key);
            defaultSharedPreferenceEditor.remove(key);
        }
        // commit writes synchronously and returns its outcome, which is acceptable on the
        // background thread; the second commit runs even if the first fails.
        boolean internalEditorSuccess = internalEditor.commit();
        boolean defaultSharedPreferenceEditorSuccess = defaultSharedPreferenceEditor.commit();

        // Finish up.
        success &= internalEditorSuccess;
        success &= defaultSharedPreferenceEditorSuccess;

        return success;
    }

    protected boolean upgradeFiles()
    {
        // Starts false, so the step succeeds only when the clipped coupons were copied; otherwise
        // nothing is deleted.
        boolean success = false;

        // Migrate the Clipped Coupons to Favorites.
        if (upgradeClippedCoupons() == true)
        {
            // Delete all the pre-clean slate databases.
            for (String dbName : ALL_DB_NAMES)
            {
                // The deleteDatabase result is not checked, so a database that stays behind does
                // not fail this step.
                mApplicationContext.deleteDatabase(dbName);
            }

            // Remove all pre-clean slate files.
            List<String> filePaths = getAllPreCleanSlateFileUrls();
            for (String filePath : filePaths)
            {
                File file = new File(filePath);
                if (file.exists() == true)
                {
                    // A file that cannot be deleted is logged only; it does not change the step's
                    // result.
                    if (file.delete() == false)
                    {
                        LFLog.w(TAG, "Could not delete File: " + filePath);
                    }
                }
            }

            File imageCacheDirectory = getImageCacheDirectory();
            if (imageCacheDirectory.exists() == true)
            {
                // File.delete removes a directory only if it is empty, so this succeeds only after
                // all its children were deleted above.
                imageCacheDirectory.delete();
            }

            success = true;
        }

        return success;
    }

    private boolean upgradeClippedCoupons()
    {
        // Stays true when there is no offers database: nothing to copy counts as success.
        boolean success = true;

        // Open up the OFFERS database if it exists. This database would contain the pre-clean slate clipped coupons.
        File offersDbPath = mApplicationContext.getDatabasePath(DB_OFFERS);
        if (offersDbPath.exists() == true)
        {
            // The exists check above means this opens the existing legacy database rather than
            // creating a new one.
            SQLiteDatabase offersDb = mApplicationContext.openOrCreateDatabase(DB_OFFERS, Context.MODE_PRIVATE, null);
            List<LFPrintableOfferModel> clippedOfferModels = new ArrayList<LFPrintableOfferModel>();

            // Make a query to get all the clipped coupons.
            String selection = String.format("%s=? AND %s=?", OFFERS_COLUMN_OFFER_TYPE, OFFERS_COLUMN_CPN_STATE);
            String selectionArgs[] = new String[]{OFFER_TYPE_STANDARD, OFFER_CPN_STATE_CLIPPED};
            Cursor cursor = offersDb.query(OFFERS_TABLE_NAME, OFFERS_PROJECTION, selection, selectionArgs, null, null, null);
            // The cursor starts before the first row, so moveToNext visits every matching row;
            // with no matches the list stays empty.
            while (cursor.moveToNext())
            {
                LFPrintableOfferModel printableOfferModel = createPrintableOfferModelFromOfferCursorRow(cursor);
                clippedOfferModels.add(printableOfferModel);
            }

            // Finish up with the offers db.
            cursor.close();
            offersDb.close();

            // Add these clipped offers into the new favorites offer manager so the user won't lose the clipped coupons.
            NCFavoriteOffersManager favoriteOffersManager = NCManagerFactory.getInstance().getFavoriteOffersManager();
            // The favorites manager's return value decides the step; it is called even with an
            // empty list.
            success = favoriteOffersManager.addPrintable(clippedOfferModels);
        }

        return success;
    }

    protected LFPrintableOfferModel createPrintableOfferModelFromOfferCursorRow(Cursor cursor)
    {
        LFPrintableOfferModel printableOfferModel = new LFPrintableOfferModel();
        // Each column index is looked up by name for every row, so the projection order has no
        // effect.
        printableOfferModel.setOfferId(cursor.getString(cursor.getColumnIndex(NCMigrationModule.OFFERS_COLUMN_OFFER_ID)));
        printableOfferModel.setProductSummary(cursor.getString(cursor.getColumnIndex(NCMigrationModule.OFFERS_COLUMN_BRAND)));
        printableOfferModel.setSavingsSummary(cursor.getString(cursor.getColumnIndex(NCMigrationModule.OFFERS_COLUMN_SUMMARY)));
        printableOfferModel.setCategoryId(cursor.getString(cursor.getColumnIndex(NCMigrationModule.OFFERS_COLUMN_CATEGORY_ID)));
        printableOfferModel.setCategoryName(cursor.getString(cursor.getColumnIndex(NCMigrationModule.OFFERS_COLUMN_CATEGORY_DESC)));
        printableOfferModel.setImageUrl(cursor.getString(cursor.getColumnIndex(NCMigrationModule.OFFERS_COLUMN_IMAGE_URL)));
        // The legacy value column is read as an int savings amount.
        printableOfferModel.setSavingsAmount(cursor.getInt(cursor.getColumnIndex(NCMigrationModule.OFFERS_COLUMN_VALUE)));
        printableOfferModel.setDisclaimer(cursor.getString(cursor.getColumnIndex(NCMigrationModule.OFFERS_COLUMN_STC_DISCLAIMER)));
        printableOfferModel.setRedemptionText(cursor.getString(cursor.getColumnIndex(NCMigrationModule.OFFERS_COLUMN_REDEMPTION_LIMIT_TEXT)));
        // Rank and start date have no legacy columns, so they get fixed values.
        printableOfferModel.setRank(0);
        // The stored value is passed to Date as milliseconds since the epoch; a stored 0 gives the
        // epoch itself.
        long expirationDateMS = cursor.getLong(cursor.getColumnIndex(NCMigrationModule.OFFERS_COLUMN_EXPIRATION_DATE));
        Date expirationDate = new Date(expirationDateMS);
        printableOfferModel.setExpirationDate(expirationDate);
        printableOfferModel.setStartDate(null);

        String l1Text = cursor.getString(cursor.getColumnIndex(NCMigrationModule.OFFERS_COLUMN_L1_TEXT));
        String l2Text = cursor.getString(cursor.getColumnIndex(NCMigrationModule.OFFERS_COLUMN_L2_TEXT));
        // A non-empty l2text replaces l1text. Example: l1text "A", l2text "B" gives "B" for both
        // descriptions; l2text null or empty gives "A".
        if (TextUtils.isEmpty(l2Text) == false)
        {
            l1Text = l2Text;
        }
        printableOfferModel.setShortDescription(l1Text);
        printableOfferModel.setLongDescription(l1Text);

        return printableOfferModel;
    }

    protected boolean upgradeUserAccountInfo()
    {
        // Stays true when no user id or no email is found; in those cases the keystore file is not
        // deleted.
        boolean success = true;

        // Look for a cached userId in the keystore data.
        CIKeyStore ciKeyStore = CIKeyStore.getInstance(mApplicationContext);
        // A null or empty user id means there is no cached account, and the method returns true
        // without touching storage.
        byte[] userIdBytes = ciKeyStore.getUserId();
        if ((userIdBytes != null) && (userIdBytes.length > 0))
        {
            LFLog.d(TAG, "User Id Found!");
            byte[] emailAddressBytes = ciKeyStore.getEmailAddress();
            byte[] passwordBytes = ciKeyStore.getPassword();
            if ((emailAddressBytes != null) && (emailAddressBytes.length > 0))
            {
                LFLog.d(TAG, "Email Found!");
                // Create the user account model from the 3 pieces of data.
                String userIdString = new String(userIdBytes);
                String emailString = new String(emailAddressBytes);
                // The password is optional and passed as null when missing; the email is required.
                String passwordString = (passwordBytes != null) ? new String(passwordBytes) : null;
                LFUserAccountModel userAccountModel = new LFUserAccountModel(emailString, null, userIdString, passwordString);

                // Serialize the user account model into the secure storage.
                String serializedUserAccount = userAccountModel.serialize();
                // The account is stored as a serialized string under
                // SECURE_STORAGE_KEY_USER_ACCOUNT_INFO; a failed write skips the keystore
                // deletion.
                success = LMManagerFactory.getInstance().getSecureStorageManager().setString(serializedUserAccount, SECURE_STORAGE_KEY_USER_ACCOUNT_INFO);

                // Delete the pre clean slate keystore.
                if (success == true)
                {
                    // deleteFile returns false if the file is missing or could not be removed,
                    // which fails the step and stores the flag as false.
                    success = mApplicationContext.deleteFile(KEYSTORE_FILENAME);
                }
            }
        }
        else
        {
            LFLog.d(TAG, "User Id NOT Found!");
        }

        return success;
    }

    // NCBackgroundMigration
    class NCBackgroundMigration extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(Void... params)
        {
            // Runs on a worker thread; the whole migration, including the flag write, happens
            // here.
            return executeMigration();
        }

        @Override
        protected void onPostExecute(Boolean success)
        {
            // Cleared so a later cancelMigration does not target a task that has already finished.
            mMigrationTask = null;

            // The delegate may be null, cleared in onStop or collected. The result is then
            // dropped, but the flag has already been stored.
            Delegate delegate = getDelegate();
            if (delegate != null)
            {
                // The boxed result is unboxed here; executeMigration returns a primitive, so it is
                // not null.
                if (success == true)
                {
                    delegate.onMigrationComplete(NCMigrationModule.this);
                }
                else
                {
                    delegate.onMigrationFailed(NCMigrationModule.this);
                }
            }
        }
    }

    /**
     * Save a flag for our application that specifies whether we have migrated.
     *
     * @param status if true, this means we have successfully completed a migration.
     */
    private void markMigrationStatus(boolean status)
    {
        // Update the app settings; once this is true, this migration module doesn't get called anymore.
        LMAppSettingsManager appSettingsManager = getAppSettingsManager();
        // This is the key requiresMigration reads; storing false keeps the migration pending for
        // the next start.
        appSettingsManager.setValueForKey("mobile.ui.migration.complete", status);
    }
}
