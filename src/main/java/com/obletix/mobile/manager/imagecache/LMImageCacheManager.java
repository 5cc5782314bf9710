package com.obletix.mobile.manager.imagecache;

import android.graphics.Bitmap;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFBitmapLoader;
import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.util.LFStringUtils;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.config.LMAppSettingsManager;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.networkqueue.LMNetQueueManager;
import com.obletix.mobile.manager.storage.LMDocStorageManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The image cache manager functions as a centralized image loader. All the requested images will be downloaded, cached and
 * returned from a centralized entry. In order to do that, it utilizes the Document Storage Manager to interact with different type
 * of caches and the Network Queue Manager to fetch images from APIs.
 */
public class LMImageCacheManager implements LFBitmapLoader.LFBitmapLoaderListener, LMAsyncDocStorageLoader.Delegate {

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Events
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String EVENT_IMAGE_READY = "LMImageCacheManagerImageReady";
    /**
     * Listeners registered with the LMEventManager passed to the constructor receive these events.
     * Their data is keyed by the EVENT_DATA_ constants below.
     */
    public static final String EVENT_IMAGE_NOT_FOUND = "LMImageCacheManagerImageNotFound";

    /**
     * For storage hits this holds the caller's URL string. For network loads it holds the toString
     * of the loader request's URL.
     */
    public static final String EVENT_DATA_IMAGE_URL = "LMImageCacheManagerImageURL";
    /**
     * This key is present only in EVENT_IMAGE_READY data. EVENT_DATA_ERROR_OBJECT is present only
     * in EVENT_IMAGE_NOT_FOUND data.
     */
    public static final String EVENT_DATA_IMAGE_OBJECT = "LMImageCacheManagerImageObject";
    public static final String EVENT_DATA_ERROR_OBJECT = "LMImageCacheManagerErrorObject";

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Static Fields
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    protected static final String DOCUMENT_GROUP_PREFIX = "ImageCacheManager_";
    /**
     * Neither internal group name starts with DOCUMENT_GROUP_PREFIX, because there is no
     * underscore right after "ImageCacheManager". So no caller-supplied group can map onto them.
     */
    protected static final String SHORT_TERM_CACHE_DOC_GROUP = "ImageCacheManagerShortTermCache";
    /**
     * The group counter follows this prefix; counter 4 gives
     * "ImageCacheManagerDynamicTermCache_4".
     */
    protected static final String DYNAMIC_GROUP_NAME_PREFIX = "ImageCacheManagerDynamicTermCache_";

    /**
     * Stored in milliseconds since the epoch, as returned by getCurrentTime.
     */
    protected static final String CONFIG_KEY_DYNAMIC_GROUP_CREATION_TIME = "ImageCacheManagerDynamicGroupCreationTime";
    /**
     * 0 means no dynamic group has been created yet. The first group uses 1.
     */
    protected static final String CONFIG_KEY_DYNAMIC_GROUP_COUNTER= "ImageCacheManagerDynamicGroupCounter";
    /**
     * Stored in seconds. Values of 0 or less are replaced by DEFAULT_DYNAMIC_TERM_CACHE_DURATION
     * when read.
     */
    protected static final String CONFIG_KEY_DYNAMIC_TERM_CACHE_DURATION = "ImageCacheManagerDynamicTermCacheDuration";

    /**
     * In seconds: 60*60*24*7 = 604,800, one week.
     */
    protected static final long DEFAULT_DYNAMIC_TERM_CACHE_DURATION = 60 * 60 * 24 * 7;
    /**
     * In seconds: 86,400, one day. setDynamicTermDuration rejects anything lower.
     */
    protected static final long MINIMUM_DYNAMIC_TERM_CACHE_DURATION = 60 * 60 * 24;

    /** This image caching setting stores images to the transient cache for its dedicated session period. */
    protected static final int STORAGE_TYPE_SOFT_CACHE = 0;

    /** This image caching setting stores images to local cache in permanent storage. (has storage cost) */
    protected static final int STORAGE_TYPE_HARD_CACHE = 1;

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Managers
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    private LMDocStorageManager mDocStorageManager;
    private LMNetQueueManager mNetQueueManager;
    private LMEventManager mEventManager;
    private LMAppSettingsManager mAppSettingsManager;

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Member Variables
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Memory cache to store the most recently loaded images fetched by the image manager. The images are held softly, so
     * the runtime releases them before it runs out of memory; a released image is loaded from storage again.
     */
    protected Map<String, SoftReference<Bitmap>> mMemoryCache;

    /** List of active loaders which loads the data from Net Queue Manager. */
    protected ArrayList<LFBitmapLoader> mBitmapLoaders;

    /** Name of the current dynamic cache group. */
    protected String mCurrentDynamicGroupName;

    /** Name of the last dynamic cache group. */
    protected String mLastDynamicGroupName;

    /** The value to indicate how long a cached image is valid for, in seconds. */
    private long mDynamicTermCacheDuration;

    /**
     * Initializes the {@code LMImageCacheManager} given a set of managers.
     *
     * @param docStorageManager is a valid {@link LMDocStorageManager} object to store cached images.
     * @param netQueueManager is a valid {@link LMNetQueueManager} object to download the images from the Internet.
     * @param eventManager is a valid {@link LMEventManager} object to post events to.
     * @param appSettingsManager is a valid {@link LMAppSettingsManager} object to save the dynamic cache management data.
     */
    public LMImageCacheManager(LMDocStorageManager docStorageManager, LMNetQueueManager netQueueManager, LMEventManager eventManager,
                               LMAppSettingsManager appSettingsManager) {
        // All four managers are required, and each is used later without further null checks.
        Validate.notNull(docStorageManager, "Doc Storage Manager must not be null!");
        Validate.notNull(netQueueManager, "Net Queue Manager must not be null!");
        Validate.notNull(eventManager, "Event Manager must not be null!");
        Validate.notNull(appSettingsManager, "App Settings Config Manager must not be null!");

        mDocStorageManager = docStorageManager;
        mNetQueueManager = netQueueManager;
        mEventManager = eventManager;
        mAppSettingsManager = appSettingsManager;

        // The memory cache gives its images up under memory pressure. The remove and purge methods
        // also drop the matching memory entries along with the stored copies.
        mMemoryCache = new HashMap<String, SoftReference<Bitmap>>();
        // Loaders are held here so they stay strongly referenced while the network queue runs
        // them. cleanupLoader releases them.
        mBitmapLoaders = new ArrayList<LFBitmapLoader>();

        // clean up the short term cache
        mDocStorageManager.removeTransientGroup(SHORT_TERM_CACHE_DOC_GROUP);
        // This runs after every manager field is assigned, since it reads settings and may remove
        // a stored group. Purging the short term group first means its images last only until the
        // next manager is constructed.
        initDynamicCache();
    }

    /**
     * This method is used to load an image from session cache which means this image will be stored for the duration of the application session.
     *
     * Caller to this method should register an event listener for EVENT_IMAGE_READY and EVENT_IMAGE_NOT_FOUND to be handled normally.
     *
     * @param url is a URL of the request image. This image will be converted into a key to locate the image object.
     * @param group is a key representing a context ID for this image request. Generally, it is recommended to pass the caller class name as the group.
     * @return A `Bitmap` object which represents the requested image from the cache. If this method returns with a `null` value, check the callback events to see the loading status.
     */
    public Bitmap loadSoftCacheImage(String url, String group) {
        // Both arguments must be non-empty.
        validateUrl(url);
        validateGroup(group);

        String key = getImageKey(url);
        String docGroup = getDocumentGroup(group);

        // A non-null return is a synchronous hit. On a miss null is returned, and the image
        // arrives later through EVENT_IMAGE_READY or EVENT_IMAGE_NOT_FOUND.
        Bitmap bitmap = getImageFromMemoryCache(key, docGroup);
        if (bitmap == null) {
            // check existence in the storage
            if (mDocStorageManager.existsTransientData(key, docGroup)) {
                LMAsyncDocStorageLoader docStorageLoader = createAsyncDocStorageLoader();
                LMDocStorageRequest request = new LMDocStorageRequest();
                request.imageUrl = url;
                request.imageKey = key;
                request.documentGroup = docGroup;
                request.isLocalImage = false;
                docStorageLoader.startRequest(request);
            } else {  // if not, start the net queue loader
                startImageLoader(url, key, docGroup, STORAGE_TYPE_SOFT_CACHE);
            }
        }

        return bitmap;
    }

    /**
     * This method is used to remove a session cached image from the internal cache storage.
     *
     * @param url is a URL of the request image. This image will be converted into a key to locate the image object.
     * @param group is a key representing a context ID for this image request. Generally, it is recommended to pass the caller class name as the group.
     * @return `true`, if an image is successfully removed; `false`, otherwise.
     */
    public boolean removeSoftCacheImage(String url, String group) {
        validateUrl(url);
        validateGroup(group);

        String key = getImageKey(url);
        String docGroup = getDocumentGroup(group);
        // The entry in mMemoryCache for the same key and group is removed along with the stored copy.
        mMemoryCache.remove(getMemoryCacheKey(key, docGroup));
        return mDocStorageManager.removeTransientData(key, docGroup);
    }

    /**
     * This method removes all session cached images grouped under provided identifier.
     *
     * @param group is a key representing a context ID for this image request. Generally, it is recommended to pass the caller class name as the group.
     * @return `true` if the group is successfully removed; `false`, otherwise.
     */
    public boolean purgeSoftCacheImageGroup(String group) {
        validateGroup(group);

        String docGroup = getDocumentGroup(group);
        removeGroupFromMemoryCache(docGroup);
        return mDocStorageManager.removeTransientGroup(docGroup);
    }

    /**
     * This method is used to load an image from hard cache which means this image will be stored in the local storage for indefinite period of time.
     *
     * Caller to this method should register an event listener for EVENT_IMAGE_READY and EVENT_IMAGE_NOT_FOUND to be handled normally.
     *
     * @param url is a URL of the request image. This image will be converted into a key to locate the image object.
     * @param group is a key representing a context ID for this image request. Generally, it is recommended to pass the caller class name as the group.
     * @return A `Bitmap` object which represents the requested image from the cache. If this method returns with a `null` value, check the callback events to see the loading status.
     */
    public Bitmap loadHardCacheImage(String url, String group) {
        validateUrl(url);
        validateGroup(group);

        String key = getImageKey(url);
        String docGroup = getDocumentGroup(group);

        // This is the same flow as loadSoftCacheImage, but it reads and writes local (hard)
        // storage instead of transient storage.
        Bitmap bitmap = getImageFromMemoryCache(key, docGroup);
        if (bitmap == null) {
            // check existence in the storage
            if (mDocStorageManager.existsLocalData(key, docGroup)) {
                LMAsyncDocStorageLoader docStorageLoader = createAsyncDocStorageLoader();
                LMDocStorageRequest request = new LMDocStorageRequest();
                request.imageUrl = url;
                request.imageKey = key;
                request.documentGroup = docGroup;
                request.isLocalImage = true;
                docStorageLoader.startRequest(request);
            } else {
                // if not, start the net queue loader
                startImageLoader(url, key, docGroup, STORAGE_TYPE_HARD_CACHE);
            }
        }
        return bitmap;
    }

    /**
     * This method is used to remove a hard cached image from the internal cache storage.
     *
     * @param url is a URL of the request image. This image will be converted into a key to locate the image object.
     * @param group is a key representing a context ID for this image request. Generally, it is recommended to pass the caller class name as the group.
     * @return `true` if the image is successfully removed; `false`, otherwise.
     */
    public boolean removeHardCacheImage(String url, String group) {
        validateUrl(url);
        validateGroup(group);

        String key = getImageKey(url);
        String docGroup = getDocumentGroup(group);
        mMemoryCache.remove(getMemoryCacheKey(key, docGroup));
        return mDocStorageManager.removeLocalData(key, docGroup);
    }

    /**
     * This method removes all the hard cached images grouped under provided identifier.
     *
     * @param group is a key representing a context ID for this image request. Generally, it is recommended to pass the caller class name as the group.
     * @return `true` if the group is successfully removed; `false`, otherwise.
     */
    public boolean purgeHardCacheImageGroup(String group) {
        validateGroup(group);

        String docGroup = getDocumentGroup(group);
        removeGroupFromMemoryCache(docGroup);
        return mDocStorageManager.removeLocalGroup(docGroup);
    }

    /**
     * This method is used to load an image from session cache which means this image will be stored for the duration of the application session.
     * The only difference between short term cache and soft cache is that while soft cache group will be purged by the caller, short term cache will
     * be purged by image cache manager when it is created.
     *
     * Caller to this method should register an event listener for EVENT_IMAGE_READY and EVENT_IMAGE_NOT_FOUND to be handled normally.
     *
     * @param url is a URL of the request image. This image will be converted into a key to locate the image object.
     * @return A `Bitmap` object which represents the requested image from the cache. If this method returns with a `null` value, check the callback events to see the loading status.
     */
    public Bitmap loadShortTermCacheImage(String url){
        validateUrl(url);

        String key = getImageKey(url);

        // This uses the fixed short term group without DOCUMENT_GROUP_PREFIX. Its stored images
        // are cleared when the next manager is constructed.
        Bitmap bitmap = getImageFromMemoryCache(key, SHORT_TERM_CACHE_DOC_GROUP);
        if (bitmap == null) {
            // check existence in the storage
            if (mDocStorageManager.existsTransientData(key, SHORT_TERM_CACHE_DOC_GROUP)) {
                LMAsyncDocStorageLoader docStorageLoader = createAsyncDocStorageLoader();
                LMDocStorageRequest request = new LMDocStorageRequest();
                request.imageUrl = url;
                request.imageKey = key;
                request.documentGroup = SHORT_TERM_CACHE_DOC_GROUP;
                request.isLocalImage = false;
                docStorageLoader.startRequest(request);
            } else {  // if not, start the net queue loader
                startImageLoader(url, key, SHORT_TERM_CACHE_DOC_GROUP, STORAGE_TYPE_SOFT_CACHE);
            }
        }

        return bitmap;
    }

    /**
     * This method sets the valid time period for the cached images. If a new duration is less than
     * the minimum duration which is 24 hours, an exception will be thrown.
     *
     * @param durationInSeconds is the expected duration for the cached images. (24 hours minimum)
     * @throws IllegalArgumentException when the provided duration is smaller than the minimum duration.
     */
    public void setDynamicTermDuration(long durationInSeconds) {
        // Exactly 86,400 seconds is accepted; only smaller values throw. The value is persisted,
        // but expiry is only checked in initDynamicCache, so it takes effect at the next
        // construction.
        if (durationInSeconds < MINIMUM_DYNAMIC_TERM_CACHE_DURATION) {
            throw new IllegalArgumentException("Duration must exceed the minimum duration amount!");
        }
        mDynamicTermCacheDuration = durationInSeconds;
        mAppSettingsManager.setValueForKey(CONFIG_KEY_DYNAMIC_TERM_CACHE_DURATION, mDynamicTermCacheDuration);
    }

    /**
     * This method is used to load an image from the dynamic term cache, which keeps images for the dynamic term cache duration.
     *
     * @param url is a URL of the request image. This image will be converted into a key to locate the image object.
     * @return A `Bitmap` object which represents the requested image from the cache or `null` if not found.
     */
    public Bitmap loadDynamicCacheImage(String url) {
        // Unlike the other loaders, a hit in the previous dynamic group is read synchronously on
        // the calling thread and returned directly.
        Bitmap result = null;

        validateUrl(url);
        String key = getImageKey(url);

        // Both dynamic group names are fixed at construction, so a group never rolls over while
        // the manager runs.
        Bitmap image = getImageFromMemoryCache(key, mCurrentDynamicGroupName);
        if (image != null) {
            result = image;
        } else if (mDocStorageManager.existsTransientData(key, mCurrentDynamicGroupName)) {
            LMAsyncDocStorageLoader docStorageLoader = createAsyncDocStorageLoader();
            LMDocStorageRequest request = new LMDocStorageRequest();
            request.imageUrl = url;
            request.imageKey = key;
            request.documentGroup = mCurrentDynamicGroupName;
            request.isLocalImage = false;
            docStorageLoader.startRequest(request);
        } else {

            // check last dynamic group. if exists, short circuit
            image = mDocStorageManager.loadTransientImage(key, mLastDynamicGroupName);
            // This promotes the image into the current group and drops it from the last one. The
            // next expiry deletes the last group, so images still requested survive it, while
            // images not requested for a whole period are deleted.
            if (image != null) {
                // we do not check if the storage is successful because we have already had it in memory cache. If fails, it will be refetched later.
                mDocStorageManager.saveTransientImage(image, key, mCurrentDynamicGroupName);
                mDocStorageManager.removeTransientData(key, mLastDynamicGroupName);

                // put it into memory cache.
                addImageToMemoryCache(key, mCurrentDynamicGroupName, image);
                result = image;
            } else {
                // if not, start the net queue loader
                startImageLoader(url, key, mCurrentDynamicGroupName, STORAGE_TYPE_SOFT_CACHE);
            }
        }

        return result;
    }

    /**
     * Adds image into memory cache, replacing any entry with the same key.
     *
     * @param key is a unique hash code of the URL of the request image.
     * @param group is a key representing a context ID for this image request.
     * @param bitmap is the resource.
     */
    private void addImageToMemoryCache(String key, String group, Bitmap bitmap) {
        // The key is the group followed by the URL hash; see getMemoryCacheKey.
        String memoryCacheKey = getMemoryCacheKey(key, group);
        mMemoryCache.put(memoryCacheKey, new SoftReference<Bitmap>(bitmap));
    }

    /**
     * Retrieves image from memory cache if an entry with the given key exists.
     *
     * @param key is a unique hash code of the URL of the request image.
     * @param group is a key representing a context ID for this image request.
     * @return The `Bitmap` object inside the cache for the given `key' and `group`, if exists; `null` otherwise.
     */
    private Bitmap getImageFromMemoryCache(String key, String group) {
        String memoryCacheKey = getMemoryCacheKey(key, group);
        SoftReference<Bitmap> reference = mMemoryCache.get(memoryCacheKey);
        return reference != null ? reference.get() : null;
    }

    /**
     * Removes all memory cache entries whose key starts with the given group.
     *
     * @param group is the document group whose entries are removed.
     */
    private void removeGroupFromMemoryCache(String group) {
        Iterator<String> iterator = mMemoryCache.keySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().startsWith(group)) {
                iterator.remove();
            }
        }
    }

    /**
     * Returns a unique key representing the given url.
     *
     * @param url is a string representation of the image URL.
     * @return The hash code of the `URL`.
     */
    private String getImageKey(String url) {
        // The key is an MD5 hash of the exact URL string. URLs differing in any character,
        // including case or encoding, get different keys.
        return LFStringUtils.md5Hash(url);
    }

    /**
     * Returns a unique document group key representing the given group.
     *
     * @param group is the group the caller wants the document.
     * @return the unique group name for the given `group`.
     */
    private String getDocumentGroup(String group) {
        // Example: group "Foo" becomes "ImageCacheManager_Foo".
        return DOCUMENT_GROUP_PREFIX + group;
    }

    /**
     * Returns the memory cache key given the `key` and `group` bitmap parameters.
     *
     * @param key is a unique hash code of the URL of the request image.
     * @param group is a group the document belongs
     * @return a unique key for the given `key'and `group`.
     */
    private String getMemoryCacheKey(String key, String group) {
        // The group comes first and there is no separator, e.g. "ImageCacheManager_Foo" directly
        // followed by the hash.
        return group + key;
    }

    /**
     * This method creates an image loader with given parameters and start it.
     *
     * @param url is a `URL` of the request image. This image will be converted into a key to locate the image object.
     * @param key is the unique key of the image.
     * @param group is a key representing a context ID for this image request. Generally, it is recommended to pass the caller class name as the group.
     * @param storageType is a key showing where the image is going to be stored after it is fetched.
     * @return `true` if the loader is successfully started; `false`, otherwise.
     */
    private boolean startImageLoader(String url, String key, String group, int storageType) {
        // Every call starts a new download, even if one for the same key and group is already in
        // flight.
        LFBitmapLoader loader = new LFBitmapLoader();
        boolean isSuccessful = false;

        // The listener is set before queuing so that callbacks reach this manager. cleanupLoader
        // clears it.
        loader.setListener(this);

        // set the parameters
        if (!loader.formRequestWithURL(url)) {
            // On a malformed URL nothing is queued and no event is posted. Callers then receive
            // neither EVENT_IMAGE_READY nor EVENT_IMAGE_NOT_FOUND.
            LFLog.w("LFImageCache", "Malformed Url given for image request!, url: "+ url);
        } else {
            // The context carries the key, group and storage type back to onLoaderSuccess, which
            // needs them to store the result.
            LMImageCacheContext context = new LMImageCacheContext();
            context.mImageKey = key;
            context.mDocumentGroup = group;
            context.mStorageType = storageType;
            loader.setLoaderContext(context);

            // put it in the list so that we don't lose them on the memory.
            mBitmapLoaders.add(loader);

            // start the requests
            isSuccessful = mNetQueueManager.cutInLineForLoader(loader, LMNetQueueManager.LMNetQueueManagerPriority.LOW);
        }

        return isSuccessful;
    }

    /**
     * This method removes the loader from the loader list and unregisters its listener.
     *
     * @param loader is a reference to the finished loader which originally been created by this manager.
     */
    private void cleanupLoader(LFBitmapLoader loader) {
        // This detaches the listener and releases the strong reference held since
        // startImageLoader.
        loader.setListener(null);
        mBitmapLoaders.remove(loader);
    }

    /**
     * This method is called only at the initialization of image cache manager and it sets the variables needed to handle dynamic term cache.
     * Also, these variables are used to delete the expired dynamic cache group.
     */
    protected void initDynamicCache() {
        // This runs once per construction. It is the only place where a dynamic group rolls over
        // or an old group is deleted.
        long creationTime = 0;
        int counter = 0;
        long now;

        initDynamicCacheDuration();
        now = getCurrentTime();
        creationTime = mAppSettingsManager.getLongValueForKey(CONFIG_KEY_DYNAMIC_GROUP_CREATION_TIME);
        counter = mAppSettingsManager.getIntValueForKey(CONFIG_KEY_DYNAMIC_GROUP_COUNTER);

        // there is no dynamic group created yet
        if (counter == 0) {
            // On the first run group 1 becomes current. The last group name then refers to group
            // 0, which is never written.
            creationTime = now;
            counter += 1;
        } else {
            // the possibility of the clock is currently set back
            if (now < creationTime) {
                // A clock set back would make the interval negative, so the period restarts from
                // now.
                creationTime = now;
            }

            // times are in milliseconds, the duration is in seconds
            long interval = (now - creationTime) / 1000;
            // the group has expired
            if (interval > mDynamicTermCacheDuration) {
                // With the default 604,800 s, a group created at 1,000,000 ms has expired when now
                // is 606,000,000 ms, since the interval is 605,000 s. If that group has counter 3,
                // group 2 is deleted and the counter becomes 4. Group 4 is then current and group
                // 3, the old current, is last.
                mDocStorageManager.removeTransientGroup(getDynamicGroupName(counter - 1));
                ++counter;
                creationTime = now;
            }
        }
        // The values are persisted even when unchanged, so the first run records counter 1 with
        // its start time, and a clamped clock value is saved.
        mAppSettingsManager.setValueForKey(CONFIG_KEY_DYNAMIC_GROUP_CREATION_TIME, creationTime);
        mAppSettingsManager.setValueForKey(CONFIG_KEY_DYNAMIC_GROUP_COUNTER, counter);

        mCurrentDynamicGroupName = getDynamicGroupName(counter);
        mLastDynamicGroupName = getDynamicGroupName(counter - 1);
    }

    /**
     * Helper method that reads the dynamic cleanup cache duration from the app settings manager.
     */
    protected void initDynamicCacheDuration() {
        // A zero or negative stored value falls back to the one-week default.
        long duration = mAppSettingsManager.getLongValueForKey(CONFIG_KEY_DYNAMIC_TERM_CACHE_DURATION);
        if (duration <= 0) {
            duration = DEFAULT_DYNAMIC_TERM_CACHE_DURATION;
        }
        mDynamicTermCacheDuration = duration;
    }

    /**
     * This method returns the current time in millisecond resolution.
     *
     * @return time since epoch in milliseconds.
     */
    protected long getCurrentTime() {
        // This is wall-clock time and can move backwards; initDynamicCache handles now <
        // creationTime.
        Calendar cal = Calendar.getInstance();
        return cal.getTimeInMillis();
    }

    /**
     * Returns an appropriate dynamic group name given the desired `groupCounter` counter value.
     *
     * @param groupCounter is the counter value of the group.
     * @return the canonical group name for a given `groupCounter` value.
     */
    protected String getDynamicGroupName(int groupCounter) {
        if (groupCounter < 0) {
            LFLog.assertFail("LFImageCache", "Dynamic Group Counter must be greater than or equal to 0!");
        }
        return String.format("%s%d", DYNAMIC_GROUP_NAME_PREFIX, groupCounter);
    }

    /**
     * This method is called by a dataloader upon a succesful data loading. The data has been downloaded to memory and now it will be copied to
     * the storage and the memory cache, and the caller of this loading will be notified by an event.
     *
     * @param loader is a reference to the object that successfully loaded data to memory.
     * @param bitmap is the loaded image object.
     */
    @Override
    public void onLoaderSuccess(LFLoader<Bitmap> loader, Bitmap bitmap) {

        if (!(loader instanceof LFBitmapLoader)) {
            LFLog.assertFail("LFImageCache", "Loader should be instance of LFBitmapLoader");
        } 

        LFBitmapLoader bitmapLoader = (LFBitmapLoader) loader;

        // The context was set in startImageLoader. Context and bitmap are checked before anything
        // is stored or posted.
        LMImageCacheContext context = (LMImageCacheContext)loader.getLoaderContext();
        if (context == null) {
            LFLog.assertFail("LFImageCache", "Bitmap Loader should always have a context with it!"); 
        } else if (bitmap == null) {
            LFLog.assertFail("LFImageCache", "Expect to get a valid Bitmap object in onLoaderSuccess!"); 
        } else {
            // The image is stored and put in the memory cache before the event is posted. A
            // listener that calls a load method again therefore gets a memory hit.
            String key = context.mImageKey;
            String group = context.mDocumentGroup;

            // The storage type only picks where the image persists. The memory cache and the event
            // happen for any type, including an unknown one.
            switch (context.mStorageType) {
                case STORAGE_TYPE_SOFT_CACHE:
                    mDocStorageManager.saveTransientImage(bitmap, key, group);
                    break;
                case STORAGE_TYPE_HARD_CACHE:
                    mDocStorageManager.saveLocalImage(bitmap, key, group);
                    break;
                default:
                    LFLog.assertFail("LFImageCache", "Bitmap Loader should always be called with a valid storage type!"); 
                    break;
            }

            // put the loaded object to cache memory
            addImageToMemoryCache(key, group, bitmap);

            // post the above success to callers
            postImageReady(bitmapLoader.getRequest().getUrl().toString(), bitmap);

            // cleanup loader
            cleanupLoader(bitmapLoader);
        }
    }

    /**
     * Posts an event to the event manager with the url and image object associated with a image ready event.
     *
     * @param url is the url of the image object.
     * @param bitmap is the image object.
     */
    private void postImageReady(String url, Bitmap bitmap) {
        // post the above success to callers
        Map<String, Object>  eventData = new HashMap<String, Object>();
        // Both entries are always set, and all listeners share this one map.
        eventData.put(EVENT_DATA_IMAGE_URL, url);
        eventData.put(EVENT_DATA_IMAGE_OBJECT, bitmap);
        mEventManager.post(EVENT_IMAGE_READY, eventData);
    }

    /**
     * This method is called by a dataloader upon a failed data loading. The dataloading has failed completely which means the requested
     * resource upon such url is invalid. The caller of this function will be notified by an event.
     *
     * @param loader is the loader that originally failed.
     * @param error is the error information.
     */
    @Override
    public void onLoaderFailure(LFLoader<Bitmap> loader, LFError error) {

        // cast the loader
        if (!(loader instanceof LFBitmapLoader)) {
            LFLog.assertFail("LFImageCache", "Loader should be instance of LFBitmapLoader");
        } else {

            LFBitmapLoader bitmapLoader = (LFBitmapLoader)loader;

            LMImageCacheContext context = (LMImageCacheContext)loader.getLoaderContext();
            if (context == null) {
                LFLog.assertFail("LFImageCache", "Bitmap Loader should always have a context with it!"); 
            } else {
                // notify callers of the failure
                Map<String, Object>  eventData = new HashMap<String, Object>();
                // Nothing is cached on failure, so a later load of the same URL tries the network
                // again.
                eventData.put(EVENT_DATA_IMAGE_URL, loader.getRequest().getUrl().toString());
                eventData.put(EVENT_DATA_ERROR_OBJECT, error);
                mEventManager.post(EVENT_IMAGE_NOT_FOUND, eventData);

                // cleanup loader
                cleanupLoader(bitmapLoader);
            }
        }

    }

    /**
     * Callback method called by the {@link LMAsyncDocStorageLoader} instance that finished loading the async doc storage request.
     *
     * @param docStorageLoader is the completed loader with the result.
     * @param request is the original request associated with this docStorageLoader.
     * @param result is the result of the request regardless of the error status (must be of type Bitmap).
     */
    @Override
    public void onDocStorageLoadComplete(LMAsyncDocStorageLoader docStorageLoader, LMDocStorageRequest request, Object result) {
        // A null result means the stored copy could not be read, so the image is fetched again.
        if (result == null) {
            startImageLoader(request.imageUrl, request.imageKey, request.documentGroup,
                    request.isLocalImage ? STORAGE_TYPE_HARD_CACHE : STORAGE_TYPE_SOFT_CACHE);
        } else if (!(result instanceof Bitmap)) {
            LFLog.assertFail("LFImageCache", "only expect Bitmap images from Doc Storage!"); 
        } else {
            Bitmap bitmap = (Bitmap) result;
            if (bitmap != null) {
                // Storage hits are added to the memory cache, so the next load for the same key
                // and group returns synchronously.
                addImageToMemoryCache(request.imageKey, request.documentGroup, bitmap);
                postImageReady(request.imageUrl, bitmap);
            } 
        }
    }

    /**
     * Factory method for the async doc storage loaders.
     *
     * @return new {@link LMAsyncDocStorageLoader} instance. This instance should not be reused (reloaded).
     */
    protected LMAsyncDocStorageLoader createAsyncDocStorageLoader() {
        // This is protected so a subclass can supply another loader. Each request needs a new
        // instance because an AsyncTask runs only once.
        return new LMAsyncDocStorageLoader(mDocStorageManager, this);
    }

    /**
     * This function method will assert if we have an invalid url.
     *
     * @param url is the url object to validate.
     */
    public void validateUrl(String url) {
        // Rejects null and zero-length strings.
        Validate.notEmpty(url, "Url must not be empty!");
    }

    /**
     * This function method will assert if we have an invalid group passed to it.
     *
     * @param group is the group name to validate.
     */
    public void validateGroup(String group) {
        Validate.notEmpty(group, "Group must not be empty!");
    }

    /**
     * The class defines the loader context which will be passed to the callback methods once a loading operation is finished.
     */
    class LMImageCacheContext {

        /**
         * Unique key associated with the image.
         */
        String mImageKey;
        /**
         * Identifier of the group which the image belongs to.
         */
        String mDocumentGroup;
        /**
         * Storage policy of the image. (Soft Cache, Hard Cache, etc.)
         */
        int mStorageType;
    }
}
