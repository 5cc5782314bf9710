/*
 * Wraps a network printer found over mDNS: the constructor parses the service's TXT record into a
 * description, display name, MIME types and an ipp URI, and startResolve then fetches printer
 * attributes on a single-thread scheduled executor. The resolve checks IPP version, job
 * acceptance, an unsecured URI, URF raster support and media-col support, picks US Letter margins,
 * and reports the result to the listener on the main thread. print turns those margins into a
 * printable pixel area and drives a loop on the same executor: render one page, send it as an
 * image/urf Print-Job, then either wait for the printer to accept jobs again or poll the job's
 * state until it ends. Job state shared between threads is guarded by the object's monitor, and
 * print depends on a prior successful resolve having created the executor, the printer and the
 * margins.
 */
package com.obletix.mobile.manager.print;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obletix.mobile.foundation.LFLog;
import org.apache.commons.lang.math.IntRange;
import org.apache.commons.lang.math.Range;
import com.obletix.mobile.manager.print.ipp.IppAttribute;
import com.obletix.mobile.manager.print.ipp.IppAttributeGroup;
import com.obletix.mobile.manager.print.ipp.IppAttributeGroupSet;
import com.obletix.mobile.manager.print.ipp.IppDocument;
import com.obletix.mobile.manager.print.ipp.IppPrinter;
import com.obletix.mobile.manager.print.ipp.IppResponse;

import java.io.FileInputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.xbill.mDNS.ServiceInstance;

/**
 * LMIppPrinter handles printing to an IPP printer resolved from a Bonjour service record.
 * It initially resolves the printer, runs the Get-Printer-Attributes operation and validates/stores a variety of
 * supported attributes for future printing use.
 * It then runs the print job by generating pages and sending them to the printer one at a time.
 */
public class LMIppPrinter implements LMPrinter {

    // region - public static interface
    public interface ResolveListener {
        /**
         * Invoked on the main thread through notifyResolveListener after resolvePrinterAttributes
         * finishes; onPrinterResolved means every capability check and a media selection passed,
         * and onPrinterResolveFailed covers any failed check, a null response or an exception from
         * the attribute request.
         */
        public void onPrinterResolved(LMIppPrinter lmIppPrinter);
        public void onPrinterResolveFailed(LMIppPrinter lmIppPrinter);
    }
    // endregion

    // region - package protected statics & constants
    static final String BONJOUR_DEFAULT_PDL = "application/postscript";

    /**
     * Keys looked up in the service's TXT attribute map; every lookup goes through
     * getStringFromTxtRecord, which turns a missing or empty value into an empty string instead of
     * null.
     */
    static final String BONJOUR_TXT_RECORD_TXT_VERSION_KEY = "txtvers";
    static final String BONJOUR_TXT_RECORD_RESOURCE_PATH_KEY = "rp";
    static final String BONJOUR_TXT_RECORD_UUID_KEY = "UUID";
    static final String BONJOUR_TXT_RECORD_PDL_KEY = "pdl";
    static final String BONJOUR_TXT_RECORD_TLS_KEY = "TLS";
    static final String BONJOUR_TXT_RECORD_URF_KEY = "URF";
    static final String BONJOUR_TXT_RECORD_AUTH_INFO_REQ_KEY = "air";
    static final String BONJOUR_TXT_RECORD_PRODUCT_KEY = "product";
    static final String BONJOUR_TXT_RECORD_QUEUE_TOTAL_KEY = "qtotal";
    static final String BONJOUR_TXT_RECORD_DISPLAY_NAME_KEY = "ty";
    static final String BONJOUR_TXT_RECORD_CMD_KEY = "usb_CMD";
    static final String BONJOUR_TXT_RECORD_MODEL_KEY = "usb_MDL";
    static final String BONJOUR_TXT_RECORD_PRIORITY_KEY = "priority";
    static final String BONJOUR_TXT_RECORD_NOTE_KEY = "note";
    static final String BONJOUR_TXT_RECORD_MANUFACTURER_KEY = "usb_MFG";
    static final String BONJOUR_TXT_RECORD_ADMIN_URL_KEY = "adminurl";

    /**
     * 2540 hundredths of a millimetre make one inch; print divides margin values by this to get
     * inches before scaling by pixels per inch.
     */
    static final int HUNDRETHS_OF_MM_PER_INCH = 2540;
    // US Letter media size, in inches
    static final double DEFAULT_MEDIA_WIDTH_IN_INCHES = 8.5;
    /**
     * The width is a double because 8.5 × ppi can be fractional; print truncates it with an int
     * cast, e.g. 8.5 × 300 = 2550 pixels, while the height is simply 11 × 300 = 3300.
     */
    static final int DEFAULT_MEDIA_HEIGHT_IN_INCHES = 11;

    /**
     * 8.5 × 2540 = 21590 and 11 × 2540 = 27940; selectMediaIfSatisfactory accepts a media entry
     * only when its media-size equals these exactly, and setMediaColAttributesForPrintJobRequest
     * sends them as the job's media-size.
     */
    static final int DEFAULT_MEDIA_SIZE_WIDTH = 21590;  // in hundredths of millimeters
    static final int DEFAULT_MEDIA_SIZE_HEIGHT = 27940; // in hundredths of millimeters

    /**
     * Copied into mDefaultPixelsPerInch and handed to each print job by print; every pixel size
     * print computes is derived from it.
     */
    static final int DEFAULT_PIXELS_PER_INCH = 300;

    // IPP
    static final int HIGH_PRINT_QUALITY = 5;
    // endregion

    // region - private statics & constants
    private static final int IPP_JOB_STATE_PENDING = 3;
    /**
     * IPP job-state values used by CheckPrinterJobStatusRunnable, which treats any state above
     * PROCESSING_STOPPED as finished and any state below CANCELLED as still printing.
     */
    private static final int IPP_JOB_STATE_PENDING_HELD = 4;
    private static final int IPP_JOB_STATE_PROCESSING = 5;
    private static final int IPP_JOB_STATE_PROCESSING_STOPPED = 6;
    private static final int IPP_JOB_STATE_CANCELLED = 7;
    private static final int IPP_JOB_STATE_ABORTED = 8;
    private static final int IPP_JOB_STATE_COMPLETED = 9;
    // endregion

    // region - protected vars
    protected ServiceInstance mService = null;
    protected URI mPrinterUri = null;
    /**
     * Created lazily by startResolve; its single thread runs the resolve, page rendering,
     * Print-Job requests and every poll, so those steps run one after another rather than in
     * parallel.
     */
    protected ScheduledExecutorService mExecutorService = null;
    /**
     * Created once in startResolve and reused for every later resolve and print request.
     */
    protected IppPrinter mPrinter = null;
    protected String mDescription = "";
    protected String mUUID = "";
    protected String mDisplayName = "";
    /**
     * Filled from the TXT pdl list, or just application/postscript when that list is missing or
     * empty; passed to LMPrintJob.createPages so pages are generated in a type the printer lists.
     */
    protected LinkedHashSet<String> mSupportedMimeTypes = null;
    protected String mResourcePath = "";
    /**
     * Holds the response to the first Get-Printer-Attributes request of a resolve; the capability
     * checks and jobAttributesForPrintJobRequest read from it, even when margins end up being
     * chosen from the second, media-col-database response.
     */
    protected IppResponse mGetPrinterAttributesResponse = null;
    /**
     * Future of the running resolve; startResolve refuses to start another while it is not done,
     * and stopResolve cancels it.
     */
    protected Future<?> mResolveFuture = null;
    protected Map<String, String> mPrinterAuthorizationProperties = null;
    /**
     * Margins in hundredths of a millimetre chosen by selectMediaFromResponse; they stay -1 until
     * a selection succeeds, and each accepted selection stores four positive values at once.
     */
    protected int mSelectedMediaTopMargin = -1;
    protected int mSelectedMediaBottomMargin = -1;
    protected int mSelectedMediaLeftMargin = -1;
    protected int mSelectedMediaRightMargin = -1;

    /**
     * Set to "Cancelled..." by cancelPrint or when job polling sees a cancelled or aborted state;
     * print clears it for each new job.
     */
    protected String mLastWarningMessage = null;
    protected String mCurrentStatusMessage = null;
    /**
     * Response to the most recent Print-Job request; handlePrintJobResponse treats null as a
     * failed send, and CheckPrinterJobStatusRunnable reads the job-uri from it.
     */
    protected IppResponse mPrintJobResponse = null;
    /**
     * The job being printed; setPrintJobStatus clears it on the main thread once a COMPLETED or
     * ERROR status has been delivered.
     */
    protected LMPrintJob mPrintJob = null;
    protected int mDefaultPixelsPerInch = DEFAULT_PIXELS_PER_INCH;
    /**
     * Future of the next step of the print loop; cancelPrint nulls it, and each polling runnable
     * checks it for null under the lock before scheduling anything else, which is how a cancel
     * stops the loop.
     */
    protected Future<?> mPrintJobFuture = null;
    // number of job-attributes responses received for the current print job
    protected int mJobAttributeUpdatesReceived;
    // endregion

    // region - protected readonly, initted in constructor
    protected final boolean      mValidServiceInfo;
    // endregion

    // region - constructor
    public LMIppPrinter(ServiceInstance service) {
        // Parsing the TXT record here sets mPrinterUri, mService, mDescription and the other
        // service fields before any other call; a null or unusable service leaves some of them at
        // their defaults and makes isServiceInfoValid return false.
        mValidServiceInfo = processServiceInfo(service);
    }
    // endregion

    protected AuthorizationState mAuthorizationState = LMPrinter.AuthorizationState.UNKNOWN;

    // region - public instance methods
    public boolean isServiceInfoValid() {
        // False when the service was null, its TXT record was missing or empty, txtvers was not
        // "1", rp was empty, or the URI could not be built.
        return mValidServiceInfo;
    }
    // endregion

    // region - LMPrinter interface methods
    @Override
    public String getDisplayName() {
        return mDisplayName;
    }
    @Override
    public String getDescription() {
        return mDescription;
    }
    @Override
    public LinkedHashSet<String> getSupportedMimeTypes() {
        return mSupportedMimeTypes;
    }
    @Override
    public String getLastWarningMessage() {
        return null;
    }
    @Override
    public AuthorizationState getAuthorizationState() {
        return mAuthorizationState;
    }
    @Override
    public void setAuthorizationState(AuthorizationState authorizationState) {
        mAuthorizationState = authorizationState;
    }
    @Override
    public String getComparisonId() {
        return null; // no comparison id needed
    }
    @Override
    public Map<String, String> getPrinterAuthorizationProperties() {
        return mPrinterAuthorizationProperties;
    }

    @Override
    public synchronized void print(LMPrintJob printJob) {

        // Resets the per-job counter and messages, then derives the printable area from the
        // margins chosen during resolve. Worked example at 300 ppi with 635 (6.35 mm) on every
        // side: each margin is round(635 / 2540 × 300) = 75 px, the media is 2550 × 3300 px, so
        // the printable area is 2400 × 3150 px.
        mJobAttributeUpdatesReceived = 0;
        mLastWarningMessage = null;
        mCurrentStatusMessage = "Printing...";
        mPrintJobResponse = null;
        mPrintJob = printJob;
        int ppi = mDefaultPixelsPerInch;
        mPrintJob.setPixelsPerInch(ppi);

        // convert the selected margins (hundredths of a mm) to pixels
        int topMarginInPixels    = (int) Math.round(mSelectedMediaTopMargin    / (double)HUNDRETHS_OF_MM_PER_INCH * ppi);
        int bottomMarginInPixels = (int) Math.round(mSelectedMediaBottomMargin / (double)HUNDRETHS_OF_MM_PER_INCH * ppi);
        int leftMarginInPixels   = (int) Math.round(mSelectedMediaLeftMargin   / (double)HUNDRETHS_OF_MM_PER_INCH * ppi);
        int rightMarginInPixels  = (int) Math.round(mSelectedMediaRightMargin  / (double)HUNDRETHS_OF_MM_PER_INCH * ppi);
        // The media is fixed at US Letter, the only size the resolve accepts, so the page size
        // never comes from the printer response.
        int mediaWidthInPixels   = (int) (DEFAULT_MEDIA_WIDTH_IN_INCHES    * ppi);
        int mediaHeightInPixels  = ppi * DEFAULT_MEDIA_HEIGHT_IN_INCHES;

        int printableWidthInPixels  = mediaWidthInPixels  - leftMarginInPixels - rightMarginInPixels;
        int printableHeightInPixels = mediaHeightInPixels - topMarginInPixels  - bottomMarginInPixels;
        mPrintJob.setPrintableAreaInPixels(printableWidthInPixels, printableHeightInPixels);

        // Rendering and sending run on the executor, so print returns at once; progress reaches
        // the job through setPrintJobStatus on the main thread.
        mPrintJobFuture = mExecutorService.submit(new PrintSinglePageRunnable());

    }
    // endregion

    // region - private methods
    private void startPrintingPages(LinkedHashSet<String> pathsToGeneratedPages) throws Exception {
        // The PRINTING status is posted before the page file is opened, so if opening or sending
        // fails the job first shows PRINTING and then ERROR from PrintSinglePageRunnable's catch.
        setPrintJobStatus(LMPrintJob.Status.PRINTING, "Printing...");
        IppAttributeGroupSet jobAttributes          = jobAttributesForPrintJobRequest();
        // Only the first generated path is read; each pass of PrintSinglePageRunnable renders one
        // page, and later pages go out as separate jobs through the handlePrintJobResponse loop.
        IppDocument          ippDoc                 = new IppDocument(
                                                            "coupon",
                                                            "image/urf",
                                                            new FileInputStream(pathsToGeneratedPages.iterator().next()));
        // Exceptions from this request propagate to PrintSinglePageRunnable, which reports ERROR;
        // a null return is handled by handlePrintJobResponse instead.
        mPrintJobResponse = mPrinter.requestPrintJob("mobile", ippDoc, jobAttributes);

        // set up the workflow for checking the print job status, etc.
        handlePrintJobResponse();
    }

    /**
     * Optional attributes are added only when the stored attributes response lists them; media-col
     * is added unconditionally because a successful resolve already required the printer to
     * support it.
     */
    private IppAttributeGroupSet jobAttributesForPrintJobRequest() {
        IppAttributeGroupSet jobAttributes = new IppAttributeGroupSet();
        List<Integer>       supportedOrientations = getAttributeValueAsListOfInteger(mGetPrinterAttributesResponse,
                                                                                     (byte) 4,
                                                                                     "orientation-requested-supported");
        // Orientation is requested only when orientation-requested-supported lists this value; a
        // missing list or one holding non-Integer values leaves the attribute out.
        Integer             PORTRAIT = 3;
        if (null != supportedOrientations && supportedOrientations.contains(PORTRAIT)) {
            jobAttributes.setAttribute("orientation-requested", PORTRAIT);
        }

        Range               copiesSupportedRange = getAttributeValueAsRangeOfInteger(mGetPrinterAttributesResponse,
                                                                                     (byte) 4,
                                                                                     "copies-supported");
        Integer             copiesDefault        = getAttributeValueAsInteger(mGetPrinterAttributesResponse,
                                                                              (byte) 4,
                                                                              "copies-default");
        // copies=1 is sent only when 1 is inside copies-supported and the printer's default is
        // absent or different; e.g. range 1..99 with default 1 sends nothing, while default 2
        // sends copies=1.
        if (null != copiesSupportedRange &&
            copiesSupportedRange.containsInteger(1) &&
            (null == copiesDefault || 1 != copiesDefault.intValue())) {
            jobAttributes.setAttribute("copies", 1);
        }

        setMediaColAttributesForPrintJobRequest(jobAttributes);

        if (supportsHighPrintQuality()) {
            // The literal 5 equals HIGH_PRINT_QUALITY, the value supportsHighPrintQuality checked
            // for.
            jobAttributes.setAttribute("print-quality", 5);
        }

        return jobAttributes;
    }

    /**
     * Builds a nested collection: media-size holds the x and y dimensions, and media-col holds
     * media-size plus the four selected margins; each collection attribute's value is a Vector
     * holding one member list, the shape findAttributeInCollection reads back.
     */
    protected void setMediaColAttributesForPrintJobRequest(IppAttributeGroupSet jobAttributes) {
        // media-col with US Letter media-size and the selected margins
        IppAttribute  mediaSizeXDimensionAttr = new IppAttribute((byte) 33, "x-dimension", DEFAULT_MEDIA_SIZE_WIDTH);
        IppAttribute  mediaSizeYDimensionAttr = new IppAttribute((byte) 33, "y-dimension", DEFAULT_MEDIA_SIZE_HEIGHT);
        Vector<IppAttribute> mediaSizeMemberAttrs = new Vector<IppAttribute>(2);
        mediaSizeMemberAttrs.add(mediaSizeXDimensionAttr);
        mediaSizeMemberAttrs.add(mediaSizeYDimensionAttr);
        Vector< Vector<IppAttribute>> mediaSizeCollectionValues = new Vector< Vector<IppAttribute>>(1);
        mediaSizeCollectionValues.add(mediaSizeMemberAttrs);
        IppAttribute mediaSizeAttr = new IppAttribute((byte) 52,
                        "media-size",
                        mediaSizeCollectionValues);

        // These are the margins chosen during resolve, in hundredths of a millimetre, the same
        // values print converted to pixels, so the printable area and the margins the printer
        // applies agree.
        IppAttribute mediaTopMarginAttr    = new IppAttribute((byte) 33, "media-top-margin", mSelectedMediaTopMargin);
        IppAttribute mediaBottomMarginAttr = new IppAttribute((byte) 33, "media-bottom-margin", mSelectedMediaBottomMargin);
        IppAttribute mediaLeftMarginAttr   = new IppAttribute((byte) 33, "media-left-margin", mSelectedMediaLeftMargin);
        IppAttribute mediaRightMarginAttr  = new IppAttribute((byte) 33, "media-right-margin", mSelectedMediaRightMargin);

        Vector<IppAttribute> mediaColAttrs = new Vector<IppAttribute>();
        mediaColAttrs.add(mediaSizeAttr);
        mediaColAttrs.add(mediaTopMarginAttr);
        mediaColAttrs.add(mediaBottomMarginAttr);
        mediaColAttrs.add(mediaLeftMarginAttr);
        mediaColAttrs.add(mediaRightMarginAttr);
        
        Vector< Vector<IppAttribute>> mediaColCollectionValues = new Vector< Vector<IppAttribute>>(1);
        mediaColCollectionValues.add(mediaColAttrs);
        IppAttribute mediaColAttr = new IppAttribute((byte) 52,
                "media-col",
                mediaColCollectionValues);
        jobAttributes.setAttribute("media-col", mediaColAttr);
    }

    /**
     * True only when print-quality is a job-creation attribute and print-quality-supported lists
     * HIGH_PRINT_QUALITY; a missing attribute, or one whose values are not all of the expected
     * type, makes its list getter return null and so yields false.
     */
    protected boolean supportsHighPrintQuality() {
        boolean supportsHighPrintQuality;
        List<String> jobCreationAttributesSupported = getAttributeValueAsListOfString(
                                                            mGetPrinterAttributesResponse,
                                                            (byte) 4,
                                                            "job-creation-attributes-supported");
        boolean jobCreationSupportsPrintQuality
                    = null != jobCreationAttributesSupported &&
                        (true == jobCreationAttributesSupported.contains("print-quality"));

        List<Integer> printQualitiesSupported = getAttributeValueAsListOfInteger(
                                                            mGetPrinterAttributesResponse,
                                                            (byte) 4,
                                                            "print-quality-supported");
        boolean highPrintQualitySupported
                    = null != printQualitiesSupported &&
                        (true == printQualitiesSupported.contains(HIGH_PRINT_QUALITY));

        supportsHighPrintQuality
                    = jobCreationSupportsPrintQuality &&
                        highPrintQualitySupported;

        return supportsHighPrintQuality;
    }

    /**
     * Chooses the next step after a Print-Job request: a null response ends the job with ERROR, no
     * remaining pages starts job-attribute polling at once, and otherwise a
     * printer-is-accepting-jobs check is scheduled in 2 seconds. Replacing mPrintJobFuture each
     * time keeps cancelPrint pointed at the current step.
     */
    synchronized protected void handlePrintJobResponse() {
        if (null == mPrintJobResponse) {
            setPrintJobStatus(LMPrintJob.Status.ERROR, "Error while printing!");
        } else if (0 == mPrintJob.getRemainingPageCount()) {
            // immediately spin up the monitor job status loop
            //
            mPrintJobFuture = mExecutorService.submit(new CheckPrinterJobStatusRunnable());
        } else {
            // need to wait until printer is ready again...
            mPrintJobFuture = mExecutorService.schedule(
                                    new CheckPrinterReadyRunnable(),
                                    2,
                                    TimeUnit.SECONDS);
        }
    }
    // endregion

    // region - protected methods

    // region - cancelPrint
    @Override
    synchronized public void cancelPrint() {
        // Cancelling with interrupt stops a pending or running step, and nulling the field is what
        // the polling runnables check under this same lock, so a request already in flight
        // discards its result instead of scheduling more work.
        if (null != mPrintJobFuture) {
            mPrintJobFuture.cancel(true);
            mPrintJobFuture = null;
        }

        mJobAttributeUpdatesReceived = 0;
        mLastWarningMessage = "Cancelled...";
        mCurrentStatusMessage = "Cancelled...";
        mPrintJobResponse = null;
    }
    // endregion

    // region - startResolve

    synchronized public void startResolve(final ResolveListener listener) {
        // The listener is captured by the resolve task and called later on the main thread, so it
        // must be present up front.
        if (null == listener) {
            throw new IllegalArgumentException("listener must not be null");
        }
        // A second call while a resolve is running is logged and ignored, and the listener passed
        // to that call is never notified.
        if (null != mResolveFuture && !mResolveFuture.isDone()) {
            LFLog.i("LFPrinting",
                "ignoring request to resolve IPP printer again because resolve " +
                    "is already in progress");
        } else {
           // The executor and printer are created on first use and then kept; the factory methods
           // let subclasses supply their own.
           if (null == mExecutorService) {
                mExecutorService = newScheduledExecutorService();
            }

            if (null == mPrinter) {
                mPrinter = newIppPrinterWithUri(mPrinterUri);
            }

            // Runs on the executor thread; the outcome reaches the listener through
            // notifyResolveListener on the main thread.
            mResolveFuture = mExecutorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        resolvePrinterAttributes(listener);
                    }
                });
        }
    }

    /**
     * A single thread means scheduled polls, page rendering and sends run one at a time in
     * submission order.
     */
    protected ScheduledExecutorService newScheduledExecutorService() {
        return Executors.newSingleThreadScheduledExecutor();
    }

    protected IppPrinter newIppPrinterWithUri(URI printerUri) {
        return new IppPrinter(printerUri);
    }

    /**
     * Requests all attributes, validates them, then selects media; if no media can be selected
     * from the first response, a second request that adds media-col-database is made and only
     * media selection is retried on it. Any Exception counts as failure, after which the listener
     * is notified once with the result.
     */
    protected void resolvePrinterAttributes(final ResolveListener listener) {
        boolean         successfulResponse     = false;
        try {
            IppResponse response = mPrinter.requestPrinterAttributes("all", null);
            if (null != response) {
                successfulResponse = processGetPrinterAttributesResponse(response);
                if (successfulResponse) {
                    successfulResponse = selectMediaFromResponse(response);

                    if (!successfulResponse) {
                        Set<String> requestedAttributes = new HashSet<>(2);
                        requestedAttributes.add("all");
                        requestedAttributes.add("media-col-database");
                        // mGetPrinterAttributesResponse keeps the first response; this second one
                        // is used only for choosing margins.
                        response = mPrinter.requestPrinterAttributes(requestedAttributes, null);
                        if (null != response) {
                            successfulResponse = selectMediaFromResponse(response);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LFLog.w("LFPrinting",
                "got exception from IppPrinter.requestPrinterAttributes",
                e);
        }

        notifyResolveListener(listener, successfulResponse);
    }

    /**
     * Tries three sources in order and stops at the first that gives US Letter with four positive
     * margins: the first media-col-default entry, then the root media-supported list with the
     * per-side margin lists, then each media-col-database entry.
     */
    protected boolean selectMediaFromResponse(IppResponse response) {
        boolean didSelectMedia = false;
        IppAttribute mediaColDefault
                = findAttributeInResponse(response, (byte) 4, "media-col-default");

        if (null != mediaColDefault) {
            didSelectMedia = selectMediaIfSatisfactory(mediaColDefault, 0);
        }

        if (!didSelectMedia) {
            // see if the root level attributes give us what we need...
            //
            List<String> mediaSupported
                = getAttributeValueAsListOfString(response, (byte) 4, "media-supported");
            boolean      mediaSupportedSupports_na_letter_8_5x11in
                = null != mediaSupported && mediaSupported.contains("na_letter_8.5x11in");

            List<Integer> mediaTopMarginSupported
                = getAttributeValueAsListOfInteger(response, (byte) 4, "media-top-margin-supported");

            List<Integer> mediaBottomMarginSupported
                = getAttributeValueAsListOfInteger(response, (byte) 4, "media-bottom-margin-supported");

            List<Integer> mediaLeftMarginSupported
                = getAttributeValueAsListOfInteger(response, (byte) 4, "media-left-margin-supported");

            List<Integer> mediaRightMarginSupported
                = getAttributeValueAsListOfInteger(response, (byte) 4, "media-right-margin-supported");
            // Each side takes the first positive value its list offers, e.g. a top list [0, 423,
            // 635] gives 423; a missing list gives -1, which fails the check below.
            int           firstNonZeroTopMargin     = firstNonZeroNumberFromArray(mediaTopMarginSupported);
            int           firstNonZeroBottomMargin  = firstNonZeroNumberFromArray(mediaBottomMarginSupported);
            int           firstNonZeroLeftMargin    = firstNonZeroNumberFromArray(mediaLeftMarginSupported);
            int           firstNonZeroRightMargin   = firstNonZeroNumberFromArray(mediaRightMarginSupported);

            // na_letter_8.5x11in must be listed because print and the media-col request both
            // assume US Letter.
            if (mediaSupportedSupports_na_letter_8_5x11in &&
                    0 < firstNonZeroTopMargin         &&
                    0 < firstNonZeroBottomMargin      &&
                    0 < firstNonZeroLeftMargin        &&
                    0 < firstNonZeroRightMargin) {
                didSelectMedia        = true;
                mSelectedMediaTopMargin    = firstNonZeroTopMargin;
                mSelectedMediaBottomMargin = firstNonZeroBottomMargin;
                mSelectedMediaLeftMargin   = firstNonZeroLeftMargin;
                mSelectedMediaRightMargin  = firstNonZeroRightMargin;
            }
        }

        if (!didSelectMedia) {
            didSelectMedia = selectMediaFromMediaColDatabaseFromResponse(response);
        }

        return didSelectMedia;
    }

    /**
     * Returns the first strictly positive value, or -1 for a null list, an empty list or one with
     * no positive entries, e.g. [0, 0] gives -1.
     */
    protected int firstNonZeroNumberFromArray(List<Integer> listOfInt) {
        int     returnValue   = -1;

        if (null != listOfInt) {
            for (Integer intObj : listOfInt) {
                if (0 < intObj.intValue()) {
                    returnValue = intObj;
                    break;
                }
            }
        }

        return returnValue;
    }

    /**
     * Reads the four margins and media-size from one entry of a collection attribute and accepts
     * the entry only if media-size is exactly 21590 × 27940 and every margin is positive, storing
     * the margins in that case. Missing members read as -1 and so reject the entry; a rejection
     * leaves the stored margins untouched.
     */
    protected boolean selectMediaIfSatisfactory(IppAttribute mediaColAttr, int collectionValuesIndex) {
        boolean selected = true;
        int mediaTopMarginDefault
                = intAttributeValueFromCollection(mediaColAttr, collectionValuesIndex, "media-top-margin");
        int mediaBottomMarginDefault
                = intAttributeValueFromCollection(mediaColAttr, collectionValuesIndex, "media-bottom-margin");
        int mediaLeftMarginDefault
                = intAttributeValueFromCollection(mediaColAttr, collectionValuesIndex, "media-left-margin");
        int mediaRightMarginDefault
                = intAttributeValueFromCollection(mediaColAttr, collectionValuesIndex, "media-right-margin");

        IppAttribute mediaSizeAttr
                = findAttributeInCollection(mediaColAttr, collectionValuesIndex, "media-size");
        // media-size is itself a collection, so its dimensions are read from its first member
        // list.
        int    mediaSizeXDimension = intAttributeValueFromCollection(mediaSizeAttr, "x-dimension");
        int    mediaSizeYDimension = intAttributeValueFromCollection(mediaSizeAttr, "y-dimension");
        boolean  mediaSizeIsUSLetter
                = DEFAULT_MEDIA_SIZE_WIDTH == mediaSizeXDimension &&
                  DEFAULT_MEDIA_SIZE_HEIGHT == mediaSizeYDimension;
        if (   !mediaSizeIsUSLetter      ||
                0 >= mediaTopMarginDefault    ||
                0 >= mediaBottomMarginDefault ||
                0 >= mediaLeftMarginDefault   ||
                0 >= mediaRightMarginDefault) {
            selected = false;
        }

        if (selected) {
            mSelectedMediaTopMargin    = mediaTopMarginDefault;
            mSelectedMediaBottomMargin = mediaBottomMarginDefault;
            mSelectedMediaLeftMargin   = mediaLeftMarginDefault;
            mSelectedMediaRightMargin  = mediaRightMarginDefault;
        }

        return selected;
    }

    /**
     * Returns the first member named subAttrName from entry collectionValuesIndex of an attribute
     * tagged 52, or null for a null attribute or name, another tag, an out-of-range index, a
     * non-Vector entry or no matching member.
     */
    protected IppAttribute  findAttributeInCollection(IppAttribute  attr,
                                                      int           collectionValuesIndex,
                                                      String        subAttrName) {

        IppAttribute attribute = null;
        if (null != attr &&
                52 == attr.getTag() &&
                null != subAttrName &&
                0 <= collectionValuesIndex && collectionValuesIndex < attr.getValue().size()) {

            Object collectionValuesObj = attr.getValue().get(collectionValuesIndex);
            if (collectionValuesObj instanceof Vector) {
                @SuppressWarnings("unchecked")
                Vector<IppAttribute> collectionValues = (Vector<IppAttribute>)collectionValuesObj;

                for (IppAttribute collectionValue : collectionValues) {
                    // Member names are turned into Strings and compared exactly, so case must
                    // match.
                    if (new String(collectionValue.getName()).equals(subAttrName)) {
                        attribute = collectionValue;
                        break;
                    }
                }
            }
        }

        return attribute;
    }

    /**
     * Shortcut for entry 0, used for single-entry collections such as media-size.
     */
    protected int intAttributeValueFromCollection(IppAttribute attr, String subAttrName) {
        return intAttributeValueFromCollection(attr, 0, subAttrName);
    }

    /**
     * Returns -1 for an absent member or a non-Integer first value; callers depend on -1 failing
     * their positive-value checks.
     */
    protected int intAttributeValueFromCollection(IppAttribute  attr,
                                                  int           collectionValuesIndex,
                                                  String        subAttrName) {

        IppAttribute subAttr = findAttributeInCollection(attr, collectionValuesIndex, subAttrName);
        int value = -1;
        if (null != subAttr &&
                subAttr.getValue().size() > 0 ) {

            Object intValueObj = subAttr.getValue().get(0);
            if (intValueObj instanceof Integer) {
                value = (Integer) intValueObj;
            }
        }

        return value;
    }

    /**
     * Walks media-col-database entries in the printer's order and stops at the first acceptable
     * one; rejected entries change nothing.
     */
    protected boolean selectMediaFromMediaColDatabaseFromResponse(IppResponse response) {
        boolean selectedMedia     = false;
        IppAttribute mediaColDbAttr = findAttributeInResponse(response, (byte) 4, "media-col-database");

        for (int i = 0;
            null != mediaColDbAttr && i < mediaColDbAttr.getValue().size() && !selectedMedia;
            ++i) {
            selectedMedia = selectMediaIfSatisfactory(mediaColDbAttr, i);
        }

        return selectedMedia;
    }

    /**
     * Subclasses can override this; its result becomes mPrinterAuthorizationProperties only when
     * every attribute check succeeds.
     */
    protected Map<String, String> printerAuthorizationDictionaryFromResponse(IppResponse response) {
        // base class returns null
        return null;
    }

    /**
     * Success needs IPP 1.1 or 2.0, printer-is-accepting-jobs true, a usable unsecured no-auth
     * URI, image/urf with SRGB24, and the media-col members; the authorization properties are
     * reset on each call, so a failed resolve clears any from an earlier one.
     */
    protected boolean processGetPrinterAttributesResponse(IppResponse response) {

        // Stored first because firstSupportedInsecureNoAuthPrinterUri, supportsKnownUrfFormat and
        // supportsRequiredMediaColAttributes read this field rather than the argument.
        mGetPrinterAttributesResponse = response;

        LFLog.d("LFPrinting", response.toString());

        List<String> ippVersionsSupported
                = getAttributeValueAsListOfString(response, (byte) 4, "ipp-versions-supported");
        boolean supportsRequiredIppVersion
                = (null != ippVersionsSupported &&
                        (   ippVersionsSupported.contains("1.1")
                                        || ippVersionsSupported.contains("2.0")
                        ));

        boolean  acceptingJobs = getAttributeValueAsBoolean(response, (byte) 4, "printer-is-accepting-jobs");

        boolean supportsInsecureNoAuthPrinting = false;

        // Switches mPrinterUri to the URI the printer reports; a parse failure keeps the
        // TXT-derived URI and fails the resolve.
        String preferredPrinterUri = firstSupportedInsecureNoAuthPrinterUri();
        if (null != preferredPrinterUri) {
            try {
                mPrinterUri = new URI(preferredPrinterUri);
                supportsInsecureNoAuthPrinting = true;
            } catch (URISyntaxException e) {
                LFLog.w("LFPrinting",
                    "got an exception trying to create a URI from a " +
                            "printer-uri from getprinterattributes response",
                    e);
            }
        }

        boolean supportsUrf = supportsKnownUrfFormat();
        boolean supportsMediaCol = supportsRequiredMediaColAttributes();

        boolean success
                = supportsRequiredIppVersion &&
                         acceptingJobs &&
                         supportsInsecureNoAuthPrinting &&
                         supportsUrf &&
                         supportsMediaCol;

        mPrinterAuthorizationProperties = null;
        if (success) {
            mPrinterAuthorizationProperties = printerAuthorizationDictionaryFromResponse(response);
        }

        return success;
    }

    /**
     * Requires media-col as a job-creation attribute and media-size plus all four margins in
     * media-col-supported, matching exactly what setMediaColAttributesForPrintJobRequest sends.
     */
    protected boolean supportsRequiredMediaColAttributes() {
        boolean supportsRequiredMediaCol;
        List<String> jobCreationAttributesSupported = getAttributeValueAsListOfString(
                                                            mGetPrinterAttributesResponse,
                                                            (byte) 4,
                                                            "job-creation-attributes-supported");
        boolean jobCreationSupportsMediaCol = null != jobCreationAttributesSupported &&
                                (true == jobCreationAttributesSupported.contains("media-col"));

        List<String> mediaColSupported = getAttributeValueAsListOfString(
                                                    mGetPrinterAttributesResponse,
                                                    (byte) 4,
                                                    "media-col-supported");
        boolean mediaColSupportsMediaTopMargin = null != mediaColSupported &&
                                (true == mediaColSupported.contains("media-top-margin"));
        boolean mediaColSupportsMediaBottomMargin = null != mediaColSupported &&
                                (true == mediaColSupported.contains("media-bottom-margin"));
        boolean mediaColSupportsMediaLeftMargin = null != mediaColSupported &&
                                (true == mediaColSupported.contains("media-left-margin"));
        boolean mediaColSupportsMediaRightMargin = null != mediaColSupported &&
                                (true == mediaColSupported.contains("media-right-margin"));
        boolean mediaColSupportsMediaSize = null != mediaColSupported &&
                                (true == mediaColSupported.contains("media-size"));

        supportsRequiredMediaCol
                = jobCreationSupportsMediaCol &&
                            mediaColSupportsMediaSize &&
                            mediaColSupportsMediaTopMargin &&
                            mediaColSupportsMediaBottomMargin &&
                            mediaColSupportsMediaLeftMargin &&
                            mediaColSupportsMediaRightMargin;

        return supportsRequiredMediaCol;
    }


    /**
     * printer-uri-supported, uri-security-supported and uri-authentication-supported are read as
     * parallel lists where index i describes the same URI; an absent list, an empty URI list or
     * unequal lengths return null.
     */
    protected String firstSupportedInsecureNoAuthPrinterUri() {
        // return value
        String result = null;

        List<String> supportedPrinterUris = getAttributeValueAsListOfString(
                                                            mGetPrinterAttributesResponse,
                                                            (byte) 4,
                                                            "printer-uri-supported");
        List<String> securityTypes =  getAttributeValueAsListOfString(
                                                            mGetPrinterAttributesResponse,
                                                            (byte) 4,
                                                            "uri-security-supported");
        List<String> authSupported =   getAttributeValueAsListOfString(
                                                            mGetPrinterAttributesResponse,
                                                            (byte) 4,
                                                            "uri-authentication-supported");

        if (null == supportedPrinterUris ||
            null == securityTypes        ||
            null == authSupported        ||
            0    == supportedPrinterUris.size() ||
            supportedPrinterUris.size() != securityTypes.size() ||
            supportedPrinterUris.size() != authSupported.size()) {
            return null;
        }

        for (int i = 0; i < supportedPrinterUris.size(); ++i) {
            String  printerURI  	= supportedPrinterUris.get(i),
                    securityType    = securityTypes.get(i),
                    authType        = authSupported.get(i);

            // Picks the first non-empty URI whose security is "none" and whose authentication is
            // "none" or "requesting-user-name"; e.g. URIs [A, B] with security [tls, none] and
            // authentication [none, none] select B.
            if (0 < printerURI.length() &&
                    "none".equals(securityType)
                    &&
                    ("none".equals(authType) || "requesting-user-name".equals(authType))) {
                result = printerURI;
                break;
            }
        }

        return result;
    }

    /**
     * Requires image/urf in document-format-supported and SRGB24 in the comma-separated URF value
     * of the TXT record; a missing URF key gives an empty string, which splits into one empty
     * token and so fails. Reads mService, which processServiceInfo assigns only when the service
     * info was valid.
     */
    protected boolean supportsKnownUrfFormat() {
        List<String> supportedMimeTypes
                = getAttributeValueAsListOfString(mGetPrinterAttributesResponse,
                                                    (byte) 4,
                                                    "document-format-supported");
        boolean supportsUrf = null != supportedMimeTypes && supportedMimeTypes.contains("image/urf");

        List<String> urfSupportedAttributes
                = Arrays.asList(getStringFromTxtRecord(mService.getTextAttributes(),
                                                        BONJOUR_TXT_RECORD_URF_KEY).split(","));

        boolean supportsSRGB24 = urfSupportedAttributes.contains("SRGB24");
        // W8 support is looked up but not required
        boolean supportsW8 = urfSupportedAttributes.contains("W8");

        return supportsUrf && supportsSRGB24;
    }

    /**
     * Looks up by group id, then by name; a missing group, an unknown name or a non-IppAttribute
     * entry all give null, so the typed getters below treat null as not provided.
     */
    protected IppAttribute findAttributeInResponse(IppResponse response, byte attrGroupId, String attrName) {
        IppAttributeGroup   attrGroup   = response.getGroup(attrGroupId);
        IppAttribute        attribute   = null;

        if (null == attrGroup) {
            attribute = null;
        } else {
            int  attrIndex  = attrGroup.findAttribute(attrName);
            if (-1 == attrIndex) {
                attribute = null;
            } else {
                Object      attrObj = attrGroup.get(attrIndex);
                attribute = (null != attrObj && attrObj instanceof IppAttribute) ? (IppAttribute)attrObj : null;
            }
        }

        return attribute;
    }

    /**
     * Only the first value is read, and only an Integer is returned; anything else gives null.
     */
    protected Integer getAttributeValueAsInteger(IppResponse    response,
                                                 byte           attrGroupId,
                                                 String         attrName) {
        Integer     attrValue = null;
        IppAttribute attr = findAttributeInResponse(response, attrGroupId, attrName);
        if (null != attr) {
            Vector      attrValuesBytes = attr.getValue();
            if (attrValuesBytes.size() > 0) {
                Object      attrValueObj    = attrValuesBytes.get(0);
                if (null != attrValueObj   &&
                    attrValueObj instanceof Integer) {
                    attrValue = (Integer)attrValueObj;
                }
            }
        }

        return attrValue;
    }

    /**
     * Converts the first value's bytes with the platform default charset; null if the attribute is
     * absent, empty or its first value is not a byte array.
     */
    protected String getAttributeValueAsString(IppResponse response, byte attrGroupId, String attrName) {
        String      attrValue   = null;
        IppAttribute attr       = findAttributeInResponse(response, attrGroupId, attrName);
        if (null != attr) {
            Vector      attrValuesBytes = attr.getValue();
            if (attrValuesBytes.size() > 0) {
                Object      attrValueObj = attrValuesBytes.get(0);
                if (null != attrValueObj   &&
                    attrValueObj instanceof byte[]) {
                    byte[]      attrValueBytes  = (byte[])attrValueObj;
                    attrValue = new String(attrValueBytes);
                }
            }
        }

        return attrValue;
    }

    /**
     * Booleans arrive as Integer values: a non-zero first value is true, zero is false, and a
     * missing attribute or any other type gives null.
     */
    protected Boolean getAttributeValueAsBoolean(IppResponse response, byte attrGroupId, String attrName) {
        Boolean attrValue = null;
        IppAttribute attr = findAttributeInResponse(response, attrGroupId, attrName);
        if (null != attr) {
            Vector      attrValuesBytes = attr.getValue();
            if (attrValuesBytes.size() > 0) {
                Object      attrValueObj    = attrValuesBytes.get(0);
                if (null != attrValueObj   &&
                    attrValueObj instanceof Integer) {
                    int     attrValueInt = (Integer)attrValueObj;
                    attrValue = (0 != attrValueInt);
                }
            }
        }

        return attrValue;
    }

    /**
     * Expects the first value as 8 raw bytes, a big-endian 32-bit low bound followed by the high
     * bound; e.g. 00 00 00 01 00 00 00 63 gives low 1, high 99, so IntRange 1..99. Any other
     * length, or low greater than high, gives null.
     */
    protected IntRange getAttributeValueAsRangeOfInteger(IppResponse response,
                                                         byte attrGroupId,
                                                         String attrName) {
        IntRange    attrValue   = null;
        IppAttribute attr       = findAttributeInResponse(response, attrGroupId, attrName);

        if (null != attr) {
            Vector      attrValuesBytes = attr.getValue();

            if (attrValuesBytes.size() > 0) {
                Object      attrValueObj    = attrValuesBytes.get(0);

                if (null != attrValueObj && attrValueObj instanceof byte[]) {
                    byte[]      attrValueBytes  = (byte[])attrValueObj;

                    if (8 == attrValueBytes.length) {
                        int     low     = (((attrValueBytes[0] & 0xFF) << 24) |
                                           ((attrValueBytes[1] & 0xFF) << 16) |
                                           ((attrValueBytes[2] & 0xFF) << 8)  |
                                            (attrValueBytes[3] & 0xFF));
                        int     high    = (((attrValueBytes[4] & 0xFF) << 24) |
                                           ((attrValueBytes[5] & 0xFF) << 16) |
                                           ((attrValueBytes[6] & 0xFF) << 8)  |
                                            (attrValueBytes[7] & 0xFF));

                        if (low <= high) {
                            attrValue = new IntRange(low, high);
                        }
                    }
                }
            }
        }

        return attrValue;
    }

    /**
     * Every value must be a byte array or the whole result is null; an attribute with no values
     * also gives null, never an empty list.
     */
    protected List<String> getAttributeValueAsListOfString(IppResponse response,
                                                           byte attrGroupId,
                                                           String attrName) {

        List<String> attrValues = null;
        IppAttribute attr = findAttributeInResponse(response, attrGroupId, attrName);
        if (null != attr) {
            Vector attrValuesBytes = attr.getValue();

            for (Object attrValueBytesObj : attrValuesBytes) {
                if (!(attrValueBytesObj instanceof byte[])) {
                    // we don't know what this is or how to handle it!
                    return null;
                } else {
                    byte[] attrValueBytes = (byte[])attrValueBytesObj;
                    String attrValueStr = new String(attrValueBytes);
                    if (null == attrValues) {
                        attrValues = new ArrayList<String>();
                    }
                    attrValues.add(attrValueStr);
                }
            }
        }

        return attrValues;
    }

    /**
     * Every value must be an Integer or the whole result is null; an attribute with no values also
     * gives null, never an empty list.
     */
    protected List<Integer> getAttributeValueAsListOfInteger(IppResponse response,
                                                             byte attrGroupId,
                                                             String attrName) {

        List<Integer> attrValues = null;
        IppAttribute attr = findAttributeInResponse(response, attrGroupId, attrName);
        if (null != attr) {
            Vector attrValuesBytes = attr.getValue();

            for (Object attrValueBytesObj : attrValuesBytes) {
                if (!(attrValueBytesObj instanceof Integer)) {
                    // we don't know what this is or how to handle it!
                    return null;
                } else {
                    Integer attrValueIntObj = (Integer)attrValueBytesObj;
                    if (null == attrValues) {
                        attrValues = new ArrayList<Integer>();
                    }
                    attrValues.add(attrValueIntObj);
                }
            }
        }

        return attrValues;
    }

    /**
     * If the task has already started, resolvePrinterAttributes has no interrupt check of its own,
     * so it still notifies the listener once its request returns or throws.
     */
    synchronized public void stopResolve() {
        if (null != mResolveFuture) {
            mResolveFuture.cancel(true);
            mResolveFuture = null;
        }
    }

    /**
     * Returns true only when the TXT record exists, txtvers is "1", rp is non-empty and the URI
     * can be built; mService is assigned only then, while the description, UUID, display name and
     * MIME types are filled once the version check passes, even if a later step fails.
     */
    protected boolean processServiceInfo(ServiceInstance service) {
        boolean valid = false;

        if (null == service) {
            valid = false;
        } else {
            LFLog.d("LFPrinting", service.toString());

            String serviceName = service.getName().toString();

            Map txtRecord = service.getTextAttributes();
            if (null == txtRecord || txtRecord.isEmpty()) {
                // bail because we don't have any useful info!
                LFLog.w("LFPrinting",
                        "BONJOUR[" + serviceName + "]: got null or empty txtRecord dictionary!");
            } else {
                String bonjourRecordVersion
                            = getStringFromTxtRecord(txtRecord, BONJOUR_TXT_RECORD_TXT_VERSION_KEY);
                if (!"1".equals(bonjourRecordVersion)) {
                    LFLog.w("LFPrinting",
                        "BONJOUR[" + serviceName + "]: got TXT record version back from printer that " +
                                "was not '1', it was '" + bonjourRecordVersion + "'");
                } else {
                    mDescription = getDescriptionFromTxtRecord(txtRecord);
                    if (0 == mDescription.length()) {
                        LFLog.w("LFPrinting",
                            "BONJOUR[" + serviceName + "]: got TXT record version back from printer " +
                                "had no mfr or model info");
                    }

                    mUUID  = getStringFromTxtRecord(txtRecord, BONJOUR_TXT_RECORD_UUID_KEY);
                    mDisplayName = getStringFromTxtRecord(txtRecord, BONJOUR_TXT_RECORD_NOTE_KEY);
                    // Without a note, the last six UUID characters are upper-cased into a fallback
                    // name, e.g. UUID "...-00a1b2c3d4e5" gives "ID [C3D4E5]"; a UUID shorter than
                    // six characters leaves the name empty.
                    if (0 == mDisplayName.length() && 6 <= mUUID.length()) {
                        mDisplayName = "ID [" + mUUID.substring(mUUID.length()-6).toUpperCase() + "]";
                    }

                    List<String> supportedMimeTypes
                        = getListOfStringsFromTxtRecord(txtRecord, BONJOUR_TXT_RECORD_PDL_KEY);
                    // Falling back to application/postscript keeps the set non-empty once the
                    // version check has passed.
                    if (null == supportedMimeTypes || supportedMimeTypes.isEmpty()) {
                        // default when the service reports no 'pdl' key
                        mSupportedMimeTypes = new LinkedHashSet<String>(1);
                        mSupportedMimeTypes.add(BONJOUR_DEFAULT_PDL);
                    } else {
                        mSupportedMimeTypes = new LinkedHashSet<String>(supportedMimeTypes);
                    }

                    mResourcePath  = getStringFromTxtRecord(txtRecord, BONJOUR_TXT_RECORD_RESOURCE_PATH_KEY);
                    if (mResourcePath.length() <= 0) {
                        LFLog.w("LFPrinting",
                            "BONJOUR[" + serviceName + "]: got TXT record version back from " +
                                "printer with no resource path");
                    } else {
                        // make sure the resource path starts with a slash
                        if ('/' != mResourcePath.charAt(0)) {
                            mResourcePath = "/" + mResourcePath;
                        }

                        try {
                            // Only the first address from the service is used; the multi-argument
                            // URI constructor quotes illegal characters in the path and throws
                            // URISyntaxException for a malformed result, which leaves the service
                            // invalid.
                            mPrinterUri = new URI("ipp",  // insecure IPP
                                                    null /* userinfo */,
                                                    service.getAddresses()[0].getHostAddress(),
                                                    service.getPort(),
                                                    mResourcePath,
                                                    null,
                                                    null);
                            mService = service;
                            valid = true;
                        } catch (URISyntaxException e) {
                            LFLog.w("LFPrinting", "got exception creating printer URI", e);
                        }
                    }
                }
            }
        }
        return valid;
    }

    /**
     * Splits a comma-separated TXT value and drops empty tokens, e.g. "a,,b" gives [a, b]; an
     * empty or missing value gives null rather than an empty list.
     */
    protected List<String> getListOfStringsFromTxtRecord(Map txtRecord, String key) {

        List<String> listOfStr = null;

        String  csvMimeTypes = getStringFromTxtRecord(txtRecord, key);
        if (null != csvMimeTypes && 0 < csvMimeTypes.length()) {
            String[] mimeTypesArray = csvMimeTypes.split(",");
            for (String mimeType : mimeTypesArray) {
                if (null != mimeType && (0 < mimeType.length())) {
                    if (null == listOfStr) {
                        listOfStr = new ArrayList<String>();
                    }
                    listOfStr.add(mimeType);
                }
            }
        }

        return listOfStr;
    }

    /**
     * The TXT map must be non-null; values are converted with toString, and a missing or empty
     * value becomes the empty string, so callers test its length instead of checking for null.
     */
    protected String getStringFromTxtRecord(Map txtRecord, String key) {
        Object valueObj = txtRecord.get(key);
        String value = "";
        if (null != valueObj && (valueObj.toString().length() > 0)) {
            value = valueObj.toString();
        }
        return value;
    }

    protected String getDescriptionFromTxtRecord(Map txtRecord) {
        String description  = getStringFromTxtRecord(txtRecord, BONJOUR_TXT_RECORD_DISPLAY_NAME_KEY);
        if (0 == description.length()) {
            // some printers report their manufacturer and model in the BONJOUR_TXT_RECORD_MANUFACTURER_KEY and
            // BONJOUR_TXT_RECORD_MODEL_KEY records, so let's try that.
            String mfr = getStringFromTxtRecord(txtRecord, BONJOUR_TXT_RECORD_MANUFACTURER_KEY);
            String model = getStringFromTxtRecord(txtRecord, BONJOUR_TXT_RECORD_MODEL_KEY);
            // Joins whatever is present: both give "mfr model", only one gives that one, and
            // neither gives the empty string that processServiceInfo logs.
            if (0 == mfr.length()) {
                description = model;
            } else if (0 == model.length()) {
                description = mfr;
            } else {
                description = mfr + " " + model;
            }
        }

        return description;
    }

    /**
     * Posts to the main looper so LMPrintJob sees status changes on the UI thread in the order
     * they were posted; mPrintJob is cleared on the main thread right after a terminal status is
     * delivered.
     */
    protected void setPrintJobStatus(final LMPrintJob.Status printJobStatus, final String statusMsg) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mPrintJob.setStatus(printJobStatus, statusMsg);
                if (LMPrintJob.Status.COMPLETED == printJobStatus || LMPrintJob.Status.ERROR == printJobStatus) {
                    mPrintJob = null;
                }
            }
        });
    }

    /**
     * The listener and result are captured so the callback runs on the main thread whichever
     * thread finished the resolve.
     */
    protected void notifyResolveListener(final ResolveListener listener, final boolean succeeded) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (succeeded) {
                    listener.onPrinterResolved(LMIppPrinter.this);
                } else {
                    listener.onPrinterResolveFailed(LMIppPrinter.this);
                }
            }
        });
    }
    // endregion

    // region - private classes
    private class CheckPrinterReadyRunnable implements Runnable {
        @Override
        public void run() {
            // Polls printer-is-accepting-jobs between pages; the network request runs outside the
            // lock so cancelPrint is not blocked by it, and the decision is then made under the
            // lock.
            IppResponse printerAttrsResponse = null;

            try {
                Log.d("LFPrinting","Still have pages to print, checking if printer is accepting jobs yet");
                printerAttrsResponse = mPrinter.requestPrinterAttributes("printer-is-accepting-jobs", null);
            } catch (Exception e) {
                // fall through - printerAttrsResponse will be checked for null and handled appropriately in the next block
            }

            // Checking mPrintJobFuture again under the lock lets a cancel made during the request
            // win: the result is dropped and nothing new is scheduled.
            synchronized (LMIppPrinter.this) {
                if (null == mPrintJobFuture) {
                    // the print was cancelled while the request was outstanding
                    return;
                } else if (null == printerAttrsResponse) {
                    Log.w("LFPrinting","Error occurred while checking if printer is accepting jobs yet, " +
                            "response was null");
                    setPrintJobStatus(LMPrintJob.Status.ERROR, "Error while printing!");
                } else if (getAttributeValueAsBoolean(printerAttrsResponse, (byte) 4, "printer-is-accepting-jobs")) {
                    Log.d("LFPrinting", "Printer is now accepting jobs, starting next page");
                    // Printer ready: the next page is rendered and sent as a new job, continuing
                    // the loop.
                    mPrintJobFuture = mExecutorService.submit(new PrintSinglePageRunnable());
                } else {
                    Log.d("LFPrinting", "Printer is not accepting jobs yet, will continue monitoring");
                    // Not ready yet: checks again in 2 seconds, replacing the future so that
                    // cancelPrint cancels the new check.
                    mPrintJobFuture = mExecutorService.schedule(
                                            new CheckPrinterReadyRunnable(),
                                            2,
                                            TimeUnit.SECONDS);
                }
            }
        }
    }

    /**
     * Polls the job's attributes every 2 seconds after the last page has been sent, until the job
     * state shows the job has ended.
     */
    private class CheckPrinterJobStatusRunnable implements Runnable {
        @Override
        public void run() {
            IppResponse jobAttrsResponse = null;

            try {
                // The job-uri comes from the job attributes group of the Print-Job response stored
                // in mPrintJobResponse.
                String jobUri = getAttributeValueAsString(mPrintJobResponse, (byte) 2, "job-uri");
                Log.d("LFPrinting", "Checking print job status for job-uri: " + jobUri);
                jobAttrsResponse = mPrinter.requestJobAttributes(jobUri);
            } catch (Exception e) {
                // fall through - jobAttrsResponse will be checked for null and handled appropriately in the next block
            }

            synchronized (LMIppPrinter.this) {
                if (null == mPrintJobFuture) {
                    // the print was cancelled while the request was outstanding
                    return;
                } else if (null == jobAttrsResponse) {
                    Log.w("LFPrinting", "Error occurred while requesting print job attributes, response was null");
                    setPrintJobStatus(LMPrintJob.Status.ERROR, "Error while printing!");
                } else {
                    // Counts each poll that got a response for the current job; print and
                    // cancelPrint reset it.
                    ++mJobAttributeUpdatesReceived;
                    int jobState = getAttributeValueAsInteger(jobAttrsResponse, (byte) 2, "job-state");
                    // Worked cases: state 5 (processing) keeps "Printing..." and reschedules; 8
                    // (aborted) sets both cancelled messages and, being above 6, posts COMPLETED;
                    // 9 posts COMPLETED with the messages unchanged.
                    if (IPP_JOB_STATE_CANCELLED > jobState) {
                        mCurrentStatusMessage = "Printing...";
                    } else if (IPP_JOB_STATE_CANCELLED == jobState || IPP_JOB_STATE_ABORTED == jobState) {
                        mCurrentStatusMessage = "Cancelled...";
                        mLastWarningMessage = "Cancelled...";
                    }

                    if (IPP_JOB_STATE_PROCESSING_STOPPED < jobState) {
                        Log.i("LFPrinting", String.format("Print job finished with final job state: %d", jobState));
                        setPrintJobStatus(LMPrintJob.Status.COMPLETED, "Printing complete!");
                    } else {
                        mPrintJobFuture = mExecutorService.schedule(
                                new CheckPrinterJobStatusRunnable(),
                                2,
                                TimeUnit.SECONDS);
                    }
                }
            }
        }
    }

    /**
     * One pass of the page loop: asks the job for a page in a supported MIME type and sends it; a
     * failure posts ERROR and schedules nothing more, so the loop stops there.
     */
    private class PrintSinglePageRunnable implements Runnable {
        @Override
        public void run() {
            setPrintJobStatus(LMPrintJob.Status.RENDERING, "Generating print data");
            // Passes 1 as createPages' second argument; handlePrintJobResponse later checks
            // getRemainingPageCount to decide whether another pass is needed.
            LinkedHashSet<String> pathsToGeneratedPages = mPrintJob.createPages(getSupportedMimeTypes(), 1);

            if (null == pathsToGeneratedPages || 0 == pathsToGeneratedPages.size()) {
                setPrintJobStatus(LMPrintJob.Status.ERROR, "Failed to generate pages");
            } else {
                try {
                    startPrintingPages(pathsToGeneratedPages);
                } catch (Exception e1) {
                    LFLog.w("LFPrinting", "got exception from startPrintingPages", e1);
                    setPrintJobStatus(LMPrintJob.Status.ERROR, "Error occurred when requesting print job");
                }
            }
        }
    }
    // endregion

    // endregion
}
