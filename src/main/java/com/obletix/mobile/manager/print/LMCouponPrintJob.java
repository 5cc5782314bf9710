package com.obletix.mobile.manager.print;

import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.LFError;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.networkqueue.LMNetQueueManager;
import com.obletix.mobile.manager.print.loader.LMCouponCartLoader;
import com.obletix.mobile.manager.print.loader.LMCreateCouponCartLoader;
import com.obletix.mobile.manager.print.model.LMCouponCartModel;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * An implementation of the {@link LMPrintJob} interface designed to integrate with the
 * DIP system in order to generate printable output for a list of coupon IDs
 */
public final class LMCouponPrintJob extends LMPrintJob {
    private static final int MAX_COUPONS_PER_PAGE = 3;
    private static final int DEFAULT_DOWNLOAD_TIMEOUT_IN_SECONDS = 30;
    private static final int DEFAULT_MAX_CONCURRENT_DOWNLOADS = 2;
    
    private List<Long> mCouponIds;
    private String mPrintCartToken;
    private final String mDeviceToken;
    private final transient Map<Long, Exception> mCouponId2Exception;
    private transient int mCouponDownloadTimeoutInSeconds;
    private transient int mMaxConcurrentDownloads;
    private transient int mCurrentCouponIndex;
    private LMConfigurationManager mConfigurationManager;
    private LMSecurePrintAuthorizationManager mPrintAuthManager;
    
    /**
     * Constructs a new coupon print job. Once constructed, neither the coupon IDs nor device token
     * associated with this job can be changed
     * @param couponIds A collection of valid coupon IDs. Cannot be null, empty or contain duplicates.
     * @param deviceToken A non-null, non-blank (can be any String) device token that is associated
     * with this job.
     * @throws java.lang.IllegalArgumentException if <couponIds> or <deviceToken> are null, empty, or 
     * the latter is blank.
     */
    public LMCouponPrintJob(List<Long> couponIds, String deviceToken, 
            LMConfigurationManager configurationManager, LMSecurePrintAuthorizationManager printAuthorizationManager) {
        this(deviceToken, configurationManager, printAuthorizationManager);
        
        if ((couponIds == null || couponIds.isEmpty()) ||
            (new HashSet<Long>(couponIds).size() != couponIds.size())) {
            throw new IllegalArgumentException("<couponIds> must contain at least one coupon ID and must not contain duplicates");
        }        
        
        mCouponIds = new ArrayList<Long>(couponIds);
    }
    
    public LMCouponPrintJob(String printCartToken, String deviceToken,
            LMConfigurationManager configurationManager, LMSecurePrintAuthorizationManager printAuthorizationManager) {    
        this(deviceToken, configurationManager, printAuthorizationManager);
        
        if (TextUtils.isEmpty(printCartToken)) {
            throw new IllegalArgumentException("<printCartToken> must be non-blank");
        }
        
        mPrintCartToken = printCartToken;
    }
    
    private LMCouponPrintJob(String deviceToken, LMConfigurationManager configurationManager,
                             LMSecurePrintAuthorizationManager printAuthorizationManager) {
        super();

        Validate.notNull(configurationManager);
        Validate.notNull(printAuthorizationManager);

        if (StringUtils.isBlank(deviceToken)) {
            throw new IllegalArgumentException("<deviceToken> must be non-blank");
        }

        mDeviceToken = deviceToken.toLowerCase(Locale.US);
        mConfigurationManager = configurationManager;
        mPrintAuthManager = printAuthorizationManager;
        mCouponId2Exception = new HashMap<Long, Exception>();
        mCouponDownloadTimeoutInSeconds = DEFAULT_DOWNLOAD_TIMEOUT_IN_SECONDS;
        mMaxConcurrentDownloads = DEFAULT_MAX_CONCURRENT_DOWNLOADS;
        mCurrentCouponIndex = 0;
    }
    
    /**
     * Returns the collection of coupon IDs contained within this print job.
     * @return A collection of valid coupon IDs
     */
    public Set<Long> getCouponIds() {
        return new HashSet<Long>(mCouponIds);
    }
    
    /**
     * Returns the coupon IDs of this job, excluding those for which an error was recorded
     * while printing.
     * @return A filtered collection of valid coupon IDs
     */
    public Set<Long> getSuccessfulCouponIds() {
        HashSet<Long> couponIds = new HashSet<Long>(mCouponIds.size() - mCouponId2Exception.size());
        
        for (Long couponId : mCouponIds) {
            if (getErrorForCouponId(couponId) == null) {
                couponIds.add(couponId);
            }
        }
        
        return couponIds;
    }
    
    /**
     * Returns any exceptions that occurred while processing this object
     * @return A Map of valid coupon IDs to Exception objects, or null if no errors were 
     * encountered
     */
    public Map<Long, Exception> getErrors() {
        return mCouponId2Exception.size() > 0 ? new HashMap<Long, Exception>(mCouponId2Exception) : null;
    }
    
    /**
     * Convenience method, the equivalent of <code>{@link #getErrors()} != null</code>
     * @return True if this object contains one or more exceptions, false otherwise
     */
    public boolean hasErrors() {
        return mCouponId2Exception.size() > 0;
    }
    
    /**
     * Returns the exception object, if any, associated with a given coupon ID
     * @param couponId A valid coupon ID
     * @return Null if this job hasn't started yet, no exception is documented for 
     * <couponId>, or a non-null Exception object.
     */
    public Exception getErrorForCouponId(long couponId) {
        return mCouponId2Exception.get(couponId);
    }
    
    /**
     * Returns the per-coupon time threshold (in seconds) used when waiting for coupon downloads
     * @return The download timeout, in seconds (default 30 seconds)
     */
    public int getCouponDownloadTimeoutInSeconds() {
        return mCouponDownloadTimeoutInSeconds;
    }
    
    /**
     * Sets the per-coupon timeout (in seconds). The total wait is this value multiplied by
     * the number of coupons processed in a batch
     * @param value Any positive integer.
     */
    public void setCouponDownloadTimeoutInSeconds(int value) {
        mCouponDownloadTimeoutInSeconds = value;
    }
    
    /**
     * Returns the maximum number of coupons to download from the server simultaneously
     * @return Greater than or equal to 1.
     */
    public int getMaxConcurrentDownloads() {
        return mMaxConcurrentDownloads;
    }
    
    /**
     * Sets the maximum number of coupons to download simultaneously from the server
     * @param value A positive integer
     */
    public void setMaxConcurrentDownloads(int value) {
        mMaxConcurrentDownloads = value;
    }
    
    /**
     * Returns a count of the remaining pages in this print job.
     * @return 0 if completed and all pages have been returned, otherwise
     * a positive integer
     */
    @Override
    public synchronized int getRemainingPageCount() {
        assert mCurrentCouponIndex >= 0 && mCurrentCouponIndex <= mCouponIds.size();
        
        final int remainingCouponCount = mCouponIds.size() - mCurrentCouponIndex;
        return (remainingCouponCount / MAX_COUPONS_PER_PAGE) + 
            (remainingCouponCount%MAX_COUPONS_PER_PAGE > 0 ? 1 : 0);
    }
    
    /**
     * Creates a set of paginated output files from the coupons associated with this print job using a
     * MIME type from the <supportedMimeTypes> argument provided.  Coupon ordering is <b>not</b>
     * maintained.
     * @param supportedMimeTypes A collection of supported MIME types. This method picks a supported
     * MIME type for which an installed paginator exists. If no paginator instance 
     * supports the requested MIME types then this method will return null.
     * @param maxNumberOfPagesToGenerate The number of pages to attempt to insert coupons into. Must be greater than 0
     * @return A non-null set of absolute paths to printable documents, or null if pagination could not be 
     * performed for any reason.
     */
    @Override
    public synchronized LinkedHashSet<String> createPages(LinkedHashSet<String> supportedMimeTypes, 
            int maxNumberOfPagesToGenerate) {
        
        if (!TextUtils.isEmpty(mPrintCartToken)) {
            retrieveCouponCart();
        }
        else if (null != mCouponIds) {
            createCouponCart();
        }
        
        String selectedMimeType = null;
        LMCouponPaginator selectedPaginator = null;
        for (String mimeType : supportedMimeTypes) {
            LinkedHashSet<LMCouponPaginator> paginators = getInstalledPaginators();
            for (LMCouponPaginator paginator : paginators) {
                if (paginator.getSupportedMimeTypes().contains(mimeType)) {
                    selectedMimeType = mimeType;
                    selectedPaginator = paginator;
                }
            }
        }
        
        if (selectedPaginator == null) {
            return null;
        }

        // If we've run out of coupons and you ask for pages, we return null
        if (getRemainingPageCount() == 0) {
            return null;
        }
        
        final int lastCouponIndex = Math.min(mCurrentCouponIndex + (maxNumberOfPagesToGenerate * MAX_COUPONS_PER_PAGE), 
                mCouponIds.size());
        List<Long> couponIdsToUse = mCouponIds.subList(mCurrentCouponIndex, lastCouponIndex);
        mCurrentCouponIndex = lastCouponIndex;
        
        ExecutorService executor = Executors.newFixedThreadPool(getMaxConcurrentDownloads());
        
        try {
            Map<Future<Boolean>, LMCouponImageLoader> couponImageLoaderFutures = new HashMap<Future<Boolean>, LMCouponImageLoader>(mCouponIds.size());
            for (long couponId : couponIdsToUse) {
                try {
                    if (isCancelled()) {
                        break;
                    }
    
                    LMCouponImageLoader couponImgLoader = newCouponImageLoader(couponId);
                    Future<Boolean> future = executor.submit(couponImgLoader);
                    couponImageLoaderFutures.put(future, couponImgLoader);
                } 
                catch (IOException e) {
                    // Record the failure for this coupon and continue with the remaining ones
                    mCouponId2Exception.put(couponId, e);
                }
            }
            
            // If we were not cancelled while creating tasks, wait for the tasks to finish before
            // proceeding.  If we were cancelled, just shutdown the threadpool immediately.
            if (!isCancelled()) {
                executor.shutdown();
                try {
                    executor.awaitTermination(getCouponDownloadTimeoutInSeconds() * couponIdsToUse.size(), TimeUnit.SECONDS);
                } 
                catch (InterruptedException e) {
                    // eat this
                }
                executor.shutdownNow();
            }
            
            final LinkedHashSet<String> couponImageFilePaths = new LinkedHashSet<String>(couponImageLoaderFutures.size());
            if (!isCancelled()) {
                for (Map.Entry<Future<Boolean>, LMCouponImageLoader> mapEntry : couponImageLoaderFutures.entrySet()) {
                    try {
                        Future<Boolean> future = mapEntry.getKey();
                        // a download still queued or running after the timeout is given up, so get() does not wait for it
                        future.cancel(true);
                        final boolean loaded = future.get();
                        if (loaded) {
                            final String couponImageFilePath = mapEntry.getValue().getDestinationPath();
                            couponImageFilePaths.add(couponImageFilePath);
                        } else {
                            mCouponId2Exception.put(mapEntry.getValue().getCouponId(), new IOException("Coupon image was not loaded"));
                        }
                    }
                    catch (InterruptedException e) {
                        mCouponId2Exception.put(mapEntry.getValue().getCouponId(), e);
                    } catch (ExecutionException e) {
                        mCouponId2Exception.put(mapEntry.getValue().getCouponId(), e);
                    } catch (CancellationException e) {
                        mCouponId2Exception.put(mapEntry.getValue().getCouponId(), e);
                    }
                }
            }
            
            if (!isCancelled() && couponImageFilePaths.size() > 0) {
                final int pageWidthInPixels = 2550;
                final int pageHeightInPixels = 3300;
                final int resolutionDPI = 300;
                return selectedPaginator.createPages(couponImageFilePaths, selectedMimeType, 
                        pageWidthInPixels, pageHeightInPixels, resolutionDPI, true);                    
            }
        }
        finally {
            executor.shutdownNow();
        }
        
        return null;
    }

    private boolean retrieveCouponCart() {
        boolean couponCartIsRetrieved = false;
        if (!TextUtils.isEmpty(mPrintCartToken)) {
            LMNetQueueManager netQueueManager = LMManagerFactory.getInstance().getNetQueueManager();
            LMCouponCartLoader loader = new LMCouponCartLoader(mConfigurationManager, getObfuscryptionator(), mPrintAuthManager);
            loader.setListener(new RetrieveCouponCartLoaderListener());
            loader.formRequest(mPrintCartToken);
            couponCartIsRetrieved = netQueueManager.cutInLineForLoader(loader, LMNetQueueManager.LMNetQueueManagerPriority.HIGH);
        }
        return couponCartIsRetrieved;
    }

    private boolean createCouponCart() {
        LMNetQueueManager netQueueManager = LMManagerFactory.getInstance().getNetQueueManager();
        LMCreateCouponCartLoader loader = new LMCreateCouponCartLoader(mConfigurationManager, getObfuscryptionator(), mPrintAuthManager);
        loader.setListener(new CreateCouponCartLoaderListener());
        loader.formRequest(mCouponIds);
        return netQueueManager.cutInLineForLoader(loader, LMNetQueueManager.LMNetQueueManagerPriority.HIGH);
    }

    private LMCouponImageLoader newCouponImageLoader(final long couponId) throws IOException {
        File tmpFile = File.createTempFile("cid" + couponId + "~", null);
        String dipTxIdPrefix = mConfigurationManager.getStringValueForKey("servers.dip.transaction.id.prefix");
        URL baseUrl = new URL(mConfigurationManager.getStringValueForKey("servers.dip.base.url"));
        return new LMDipCouponImageLoader(couponId, mDeviceToken, tmpFile.getAbsolutePath(), baseUrl, getObfuscryptionator(), dipTxIdPrefix);
    }

    private LMDipDataObfuscryptionator getObfuscryptionator() {
        int pid = mConfigurationManager.getIntValueForKey("api.config.pid");
        String dipShortKey = mConfigurationManager.getStringValueForKey("api.config.dip.short.key");
        String dipLongKey = mConfigurationManager.getStringValueForKey("api.config.dip.long.key");
        return new LMDipDataObfuscryptionator(pid, dipShortKey, dipLongKey);
    }

    private LinkedHashSet<LMCouponPaginator> getInstalledPaginators() {
        LinkedHashSet<LMCouponPaginator> paginators = new LinkedHashSet<LMCouponPaginator>();

        String paginatorClassNames = mConfigurationManager.getStringValueForKey("mobile.printing.paginators");
        for (String className : paginatorClassNames.split(",")) {
            try {
                Class<?> paginatorClazz = Class.forName(className);
                if (paginatorClazz != null) {
                    Object instance = paginatorClazz.newInstance();
                    if (LMCouponPaginator.class.isAssignableFrom(instance.getClass())) {
                        LMCouponPaginator paginator = (LMCouponPaginator)instance;
                        paginators.add(paginator);
                    }
                }
            }
            catch (ClassNotFoundException e) {
                LFLog.assertFail("LFPrinting", "Error loading paginator (class=" + className + ")", e);
            }
            catch (InstantiationException e) {
                LFLog.assertFail("LFPrinting", "Error loading paginator (class=" + className + ")", e);
            }
            catch (IllegalAccessException e) {
                LFLog.assertFail("LFPrinting", "Error loading paginator (class=" + className + ")", e);
            }
        }
        return paginators;
    }
    
    @Override
    public boolean equals(Object o) {
        boolean isEqual = true;
        if (this != o) {
            if (o instanceof LMCouponPrintJob && super.equals(o)) {
                LMCouponPrintJob compareTo = (LMCouponPrintJob)o;
                isEqual = 
                    TextUtils.equals(mDeviceToken, compareTo.mDeviceToken) &&
                    CollectionUtils.isEqualCollection(mCouponIds, compareTo.mCouponIds);
            }
            else {
                isEqual = false;
            }
        }
        
        return isEqual;
    }
    
    @Override
    public int hashCode() {
        return super.hashCode() ^ (mCouponIds != null ? mCouponIds.hashCode() : 0) ^ mDeviceToken.hashCode();
    }
    
    @Override
    public String toString() {
        return "LMCouponPrintJob{" +
                "mCouponIds=" + mCouponIds +
                ", mDeviceToken='" + mDeviceToken + '\''+
                "} " + super.toString();
    }

    protected class CreateCouponCartLoaderListener implements LFLoader.LFLoaderListener<LMCouponCartModel> {

        @Override
        public void onLoaderSuccess(LFLoader loader, LMCouponCartModel result) {

        }

        @Override
        public void onLoaderFailure(LFLoader loader, LFError error) {

        }
    }

    protected class RetrieveCouponCartLoaderListener implements LFLoader.LFLoaderListener<LMCouponCartModel> {

        @Override
        public void onLoaderSuccess(LFLoader loader, LMCouponCartModel result) {

        }

        @Override
        public void onLoaderFailure(LFLoader loader, LFError error) {

        }
    }

}
