package com.obletix.mobile.manager.print;

import android.content.Context;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFLoader;
import org.apache.commons.lang.StringUtils;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.config.LMAppSettingsManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.networkqueue.LMNetQueueManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Manages the discovery and interface for OS-appropriate printer types.
 */
public class LMPrinterManager implements Observer {

    /**
     * Event posted when printers are found.
     * The event data holds the printer type under {@link #EXTRA_PRINTER_TYPE_KEY}.
     */
    public static final String ACTION_PRINTER_FOUND = "com.obletix.mobile.manager.print.LMPrinterManager.ACTION_PRINTER_FOUND";

    /**
     * Key of the printer type in the event data of {@link #ACTION_PRINTER_FOUND}.
     */
    public static final String EXTRA_PRINTER_TYPE_KEY = "com.obletix.mobile.manager.print.LMPrinterManager.EXTRA_PRINTER_TYPE_KEY";

    /**
     * App settings key to store the last selected printer id.
     */
    private static final String LAST_SELECTED_PRINTER_ID_APP_SETTINGS_KEY = "kLMPrintManagerAppSettingsLastSelectedPrinterId";

    private final Context mContext;
    private final LMConfigurationManager mConfigManager;
    private final LMAppSettingsManager mAppSettingsManager;
    private final LMNetQueueManager mNetQueueManager;

    private Set<LMPrinterFactory> mPrinterTypes;
    private LMPrinter mDefaultPrinter;
    private final List<LFLoader> mPrinterAuthLoaders;
    private final Map<String,LMPrinter.AuthorizationState> mPrinterFinalAuthState;
    private boolean mPrinterAuthTimerStarted;
    private ScheduledExecutorService mPrinterAuthExecutor;
    private boolean mPrintingAvailable;
    private String mLastSelectedPrinterId;

    public boolean isPrintingEnabled() {
        // Printing needs both the configuration flag and authorization support.
        return getConfigurationManager().getBooleanValueForKey("mobile.printing")
                && LMSecurePrintAuthorizationManager.isAuthorizationSupported(mContext);
    }

    /**
     * Gets the currently-selected printer, if there is one.
     * @return the current printer or <code>null</code> if one has not been selected.
     */
    public synchronized LMPrinter getDefaultPrinter() {
        return mDefaultPrinter;
    }

    /**
     * Sets the currently-selected printer.
     * @param defaultPrinter the selected printer, or <code>null</code> to indicate that no selection has been made.
     */
    public synchronized void setDefaultPrinter(LMPrinter defaultPrinter) {
        mDefaultPrinter = defaultPrinter;
    }

    public synchronized Set<LMPrinterFactory> getPrinterFactories() {
        return mPrinterTypes;
    }

    public synchronized void startPrinterDiscovery(Context context) throws IOException {
        // A pending check is cancelled before the factory set is rebuilt.
        cancelTimer();
        checkForPrintingAvailable();
        if (null != mPrinterTypes) {
            for (LMPrinterFactory printerFactory : mPrinterTypes) {
                // The observer is added before discovery starts, so updates raised during start
                // still reach this manager.
                printerFactory.addObserver(this);
                printerFactory.startPrinterDiscovery(context);
            }
        }
    }

    public synchronized void stopPrinterDiscovery() {
        cancelTimer();
        if (null != mPrinterTypes) {
            for (LMPrinterFactory printerFactory : mPrinterTypes) {
                printerFactory.stopPrinterDiscovery();
                printerFactory.deleteObserver(this);
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof LMPrinterFactory) {
            printerTypeDidUpdatePrinters((LMPrinterFactory) observable);
        }
    }

    /**
     * Notifies the printer manager that the given printer type has updated the collection of printer instances.
     * <br>
     * Calls {@link #startAuthCheckTimerIfNeeded()} to schedule an authorization check after processing
     * all available printers.
     */
    public void printerTypeDidUpdatePrinters(LMPrinterFactory printerType) {
        for (LMPrinter printer : printerType.getPrinters()) {
            String printerComparisonId = printer.getComparisonId();
            // Instances are recreated on rediscovery, so recorded states are keyed by comparison
            // id. A recorded state is applied only to printers still UNKNOWN, and printers already
            // in another state are left alone.
            if (LMPrinter.AuthorizationState.UNKNOWN == printer.getAuthorizationState()
                    && mPrinterFinalAuthState.containsKey(printerComparisonId)) {
                printer.setAuthorizationState(mPrinterFinalAuthState.get(printerComparisonId));
            }
        }
        LMEventManager eventMgr = LMManagerFactory.getInstance().getEventManager();
        Map<String,Object> eventData = new HashMap<String,Object>(1);
        eventData.put(EXTRA_PRINTER_TYPE_KEY, printerType);
        eventMgr.post(ACTION_PRINTER_FOUND, eventData);
        startAuthCheckTimerIfNeeded();
    }

    /**
     * Starts a timer to send authorization requests for all Printers that need to be authorized.
     */
    private synchronized void startAuthCheckTimerIfNeeded() {
        // At most one check is pending at a time. One printer in UNKNOWN or IN_PROCESS is enough
        // to schedule a single check that covers all factories, which is why the loop returns. The
        // flag is cleared when the check runs or the timer is cancelled.
        if (!mPrinterAuthTimerStarted) {
            for (LMPrinterFactory printerType : mPrinterTypes) {
                for (LMPrinter printer : printerType.getPrinters()) {
                    LMPrinter.AuthorizationState printerAuthState = printer.getAuthorizationState();
                    if (LMPrinter.AuthorizationState.UNKNOWN == printerAuthState
                            || LMPrinter.AuthorizationState.IN_PROCESS == printerAuthState) {
                        mPrinterAuthTimerStarted = true;
                        if (mPrinterAuthExecutor == null) {
                            // Created lazily and reused. cancelTimer shuts it down and discards
                            // it, because a shut-down executor rejects new tasks.
                            mPrinterAuthExecutor = Executors.newSingleThreadScheduledExecutor();
                        }
                        // The 2 second delay lets further discovery updates arrive before one
                        // check handles them all. The interrupt test skips the work if shutdownNow
                        // reached the task just as it started.
                        mPrinterAuthExecutor.schedule(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (LMPrinterManager.this) {
                                    if (!Thread.interrupted())
                                        LMPrinterManager.this.startPrinterAuthLoader();
                                }

                            }
                        }, 2, TimeUnit.SECONDS);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Cancels all pending auth-check timer.
     */
    private void cancelTimer() {
        // When no check is pending the executor is kept for reuse, and nothing is shut down.
        if (mPrinterAuthTimerStarted) {
            mPrinterAuthExecutor.shutdownNow();
            mPrinterAuthExecutor = null;
            mPrinterAuthTimerStarted = false;
        }
    }

    /**
     * Called when the auth-check timer fires.
     * Collects all Printers needing an authorization check, marks those that fail the pre-check
     * as not supported, and gives each remaining Printer a unique <code>id</code> in its
     * authorization properties.
     */
    private void startPrinterAuthLoader() {
        // Cleared first so that an update arriving during this check can schedule the next one.
        mPrinterAuthTimerStarted = false;
        // This call also moves each collected printer from UNKNOWN to IN_PROCESS, so a printer is
        // collected by only one check. Printers that share a comparison id across factories
        // collapse into a single entry.
        Map<String,LMPrinter> printersWithUnknownAuth = getPrintersNeedingAuthCheck();
        boolean changesMade = false;
        if (!printersWithUnknownAuth.isEmpty()) {
            List<Map<String,String>> authDictionaries = new ArrayList<Map<String,String>>(printersWithUnknownAuth.size());
            Map<String,String> loaderIdToComparisionId = new HashMap<String,String>();
            Set<String> allPrinterKeys = printersWithUnknownAuth.keySet();
            // Ids count from 1 and are given only to printers that pass the pre-check, so they
            // stay contiguous. For example, with three IPP printers where the second fails, the
            // ids are "1" for the first and "2" for the third. HashMap order decides which printer
            // gets which id.
            int printerListIndex = 1;
            for(String comparisonID : allPrinterKeys) {
                LMPrinter printer = printersWithUnknownAuth.get(comparisonID);
                if (printer instanceof LMIppPrinter) {
                    Map<String,String> authDict = printer.getPrinterAuthorizationProperties();
                    boolean printerPassedPreAuthCheck = preAuthCheckPrinter(authDict);
                    if (!printerPassedPreAuthCheck) {
                        updatePrinterWithComparisonIdToAuthState(comparisonID, LMPrinter.AuthorizationState.NOT_SUPPORTED);
                        changesMade = true;
                    } else {
                        String printerListIndexStr = Integer.toString(printerListIndex);
                        authDict.put("id", printerListIndexStr);
                        authDictionaries.add(authDict);
                        loaderIdToComparisionId.put(printerListIndexStr, comparisonID);
                        printerListIndex++;
                    }
                } else {
                    updatePrinterWithComparisonIdToAuthState(comparisonID, LMPrinter.AuthorizationState.NOT_SUPPORTED);
                    changesMade = true;
                }
            }
            // Posted with null data, unlike the update path that carries the printer type, so
            // listeners must accept null.
            if (changesMade)
                LMManagerFactory.getInstance().getEventManager().post(ACTION_PRINTER_FOUND, null);
            if (authDictionaries.isEmpty()) {
            }
        }
    }

    /**
     * Performs a "prepare" style auth-check on an IppPrinter printer description dictionary.
     * <br>
     * This phase reads the manufacturer code at index 2 of the <code>version</code> field.
     * A missing or too short version, or a manufacturer code of <code>0</code>, fails the check.
     * @param authDict an <code>Map</code> of the IppPrinter printer description dictionary.
     * @return <code>true</code> if the printer passes, <code>false</code> otherwise.
     */
    private boolean preAuthCheckPrinter(Map<String,String> authDict) {
        boolean passed = true;

        String authDictVersion = authDict.get("version");
        // Blank, null or fewer than 3 characters fails. Otherwise only the third character is
        // tested, and only "0" fails. For example, "12345" gives "3" and passes, "120" gives "0"
        // and fails, and "12" fails on length.
        if (StringUtils.isBlank(authDictVersion) || authDictVersion.length() < 3) {
            passed = false;
        } else {
            String printerMfrCode = authDictVersion.substring(2, 3);
            if ("0".equals(printerMfrCode)) {
                passed = false;
            }
        }

        return passed;
    }

    /**
     * Called for printers that are not supported for authorization.
     * <br>
     * Currently does nothing.
     * @param comparisonId a String used to identify the IppPrinter.
     * @param authState is the <code>AuthorizationState</code> to be used.
     */
    private void updatePrinterWithComparisonIdToAuthState(final String comparisonId, final LMPrinter.AuthorizationState authState){
    }

    /**
     * Collects the printers whose authorization state is unknown and sets them to in_process.
     * @return the printers in unknown state, keyed by comparison id.
     */
    private Map<String,LMPrinter> getPrintersNeedingAuthCheck() {
        Map<String,LMPrinter> printersInUnknownState = new HashMap<String,LMPrinter>();
        for (LMPrinterFactory printerType : mPrinterTypes) {
            for(LMPrinter printer : printerType.getPrinters()) {
                if (LMPrinter.AuthorizationState.UNKNOWN == printer.getAuthorizationState()) {
                    printer.setAuthorizationState(LMPrinter.AuthorizationState.IN_PROCESS);
                    printersInUnknownState.put(printer.getComparisonId(), printer);
                }
            }
        }
        return printersInUnknownState;
    }

    /**
     * Builds the printer type list and, if any printer types are available, restores the last
     * selected printer id.
     */
    private void checkForPrintingAvailable() {
        // Each start builds new factory instances. Only mPrinterFinalAuthState carries
        // authorization results across starts.
        mPrintingAvailable = false;
        mPrinterTypes = null;
        makePrinterTypesList();
        // makePrinterTypesList always assigns a non-null set. An empty set becomes null, and the
        // loops in start and stop skip a null set.
        mPrintingAvailable = mPrinterTypes.size() > 0;
        if (mPrintingAvailable) {
            restoreLastSelectedPrinterId();
        } else {
            mPrinterTypes = null;
        }
    }

    /**
     * Retrieves the list of {@link LMPrinterFactory printer factories} from the application's
     * configuration, instantiates the indicated <code>LMPrinterFactory</code> sub-types
     * and adds the instances to the printer type list.
     */
    private void makePrinterTypesList() {
        Set<LMPrinterFactory> printerTypes = new HashSet<LMPrinterFactory>();
        // Expects comma-separated class names. Names are not trimmed, so a space before a name
        // makes Class.forName fail.
        String[] printerFactoryClassNames = getConfigurationManager().getStringValueForKey("mobile.printing.factories").split(",");
        for (String printerFactoryClassName : printerFactoryClassNames) {
            try {
                Class cls = Class.forName(printerFactoryClassName);
                if (null != cls) {
                    Class<LMPrinterFactory> c = LMPrinterFactory.class;
                    // Each class needs an accessible no-argument constructor. Classes that are not
                    // LMPrinterFactory subtypes are instantiated and then skipped without logging.
                    Object obj = cls.newInstance();
                    if(c.isAssignableFrom(obj.getClass())) {
                        LMPrinterFactory factory = (LMPrinterFactory) obj;
                        printerTypes.add(factory);
                    }
                }
            }
            catch (ClassNotFoundException cnfe) {
                LFLog.assertFail("LFPrinting",
                        "Error loading printer factory (class=" + printerFactoryClassName + ")",
                        cnfe);
            }
            catch (InstantiationException ie) {
                LFLog.assertFail("LFPrinting",
                        "Error loading printer factory (class=" + printerFactoryClassName + ")",
                        ie);
            }
            catch (IllegalAccessException iae) {
                LFLog.assertFail("LFPrinting",
                        "Error loading printer factory (class=" + printerFactoryClassName + ")",
                        iae);
            }
        }
        mPrinterTypes = printerTypes;
    }

    public String getLastSelectedPrinterId()
    {
        return mLastSelectedPrinterId;
    }

    public void setLastSelectedPrinterId(String printerId)
    {
        mLastSelectedPrinterId = printerId;
        LMAppSettingsManager appSettingsMgr = getAppSettingsManager();
        // Persisted on every call. It is read back only when a start finds printer types.
        appSettingsMgr.setValueForKey(LAST_SELECTED_PRINTER_ID_APP_SETTINGS_KEY, mLastSelectedPrinterId);
    }

    private void restoreLastSelectedPrinterId()
    {
        mLastSelectedPrinterId = getAppSettingsManager().getStringValueForKey(LAST_SELECTED_PRINTER_ID_APP_SETTINGS_KEY);
    }

    public LMPrinterManager(Context appContext, LMConfigurationManager configMgr, LMAppSettingsManager appSettingsMgr, LMNetQueueManager netQMgr) {
        mContext = appContext;
        mConfigManager = configMgr;
        mAppSettingsManager = appSettingsMgr;
        mNetQueueManager = netQMgr;
        mPrinterTypes = null;
        mDefaultPrinter = null;
        mPrinterAuthLoaders = new ArrayList<LFLoader>();
        mPrinterFinalAuthState = new HashMap<String,LMPrinter.AuthorizationState>();
        mPrinterAuthTimerStarted = false;
        mPrinterAuthExecutor = null;
        mPrintingAvailable = false;
        mLastSelectedPrinterId = null;
    }

    private LMConfigurationManager getConfigurationManager() {
        return mConfigManager;
    }

    private LMAppSettingsManager getAppSettingsManager() {
        return mAppSettingsManager;
    }

    private LMNetQueueManager getNetQueueManager() {
        return mNetQueueManager;
    }
}
