/*
 * Drives the SDK's receipt capture, resubmission and multi-scan submission screens under
 * Robolectric against the local ApiServer, and checks the bottom-crop banner transformation. The
 * framework does not launch screens here: nextScreen finds the RxActivityResult holder intent that
 * the SDK started from the host, builds that holder, and then builds the activity the holder
 * started for a result. Both the holder and the request intent are recorded in the holders and
 * requests maps. forwardedScreen builds a screen started with FLAG_ACTIVITY_FORWARD_RESULT and
 * copies those entries to it, so returnResult can hand any screen's result back to the holder that
 * opened the chain. Work runs on io threads while the main looper only runs when idled, so every
 * wait loop alternates sleeping with idling and gives up after a bounded number of tries.
 */
package com.velnemex.sdk.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.velnemex.sdk.features.commons.transformation.BottomCropTransformation;

import com.velnemex.sdk.core.model.IShmSdkManager;
import com.velnemex.sdk.core.model.sharedentities.ShmOffer;
import com.velnemex.sdk.core.model.sharedentities.offer.ShmProductSelectionConfiguration;
import com.velnemex.sdk.core.model.sharedentities.offer.ShmProductSelectionMethod;
import com.velnemex.sdk.core.model.sharedentities.offer.ShmProductSelectionScanInformation;
import com.velnemex.sdk.core.model.sharedentities.offer.ShmScanMatchingMethod;
import com.velnemex.sdk.core.model.sharedentities.offer.ShmSubmissionSettings;
import com.velnemex.sdk.features.scanner.activity.MultiScanActivity;
import com.velnemex.sdk.features.scanner.camera.CameraSource;
import com.velnemex.sdk.features.scanner.fragment.OfferChoiceAlert;
import com.velnemex.sdk.features.scanner.view.ScannerView;
import com.velnemex.sdk.features.submit.SubmissionResultSimpleActivity;
import org.robolectric.shadows.ShadowSystemClock;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import io.reactivex.Single;

import com.velnemex.sdk.R;
import com.velnemex.sdk.SdkTestSupport;
import com.velnemex.sdk.VelnemexSdk;
import com.velnemex.sdk.core.model.IShmSdkListener;
import com.velnemex.sdk.core.model.sharedentities.ShmIdentifier;
import com.velnemex.sdk.core.model.sharedentities.ShmSubmission;
import com.velnemex.sdk.core.model.submission.ShmSubmissionOffer;
import com.velnemex.sdk.core.model.sharedentities.ShmSubmitMode;
import com.velnemex.sdk.features.proofcapture.GalleryProofCaptureActivity;
import com.velnemex.sdk.features.proofcapture.SubmissionUploadActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import device.CameraStandInKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.plugins.RxAndroidPlugins;
import rx_activity_result2.RxActivityResult;

/** Receipt photos picked from the gallery and uploaded, full submission with multi-scan, partial receipt capture, resubmission. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptSubmissionTest {
    /**
     * Offer 11 is registered with this barcode, and the scan tests' offer manager matches only
     * this value.
     */
    private static final String BARCODE = "3017620422003";
    private VelnemexSdk sdk;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        sdk = SdkTestSupport.start();
        // the flows hand over to the main thread between screens: the main looper runs them
        RxAndroidPlugins.reset();
        SdkTestSupport.server.addOffer(11, BARCODE);
        // The gallery flows read picked image files, so read storage permission is granted up
        // front.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        CameraStandInKt.deviceGallery();
        // A plain activity stands in for the host app; the SDK starts each flow from it, and
        // nextScreen looks for the holder intents it records.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        SdkTestSupport.stop();
    }

    @Test
    public void resubmissionSendsTheNewReceiptPhotoAndShowsTheResult() throws Exception {
        // Logs in so that seedSubmission has an access token.
        sdk.fetchSubmissions(null, null, null, null, null).blockingFirst();
        int id = SdkTestSupport.seedSubmission(11);
        Activity upload = resubmitFromGallery(id);
        assertEquals(SubmissionUploadActivity.class, upload.getClass());

        // The upload screen starts the result screen itself once the submission is answered; the
        // regex keeps what follows the last dot, so
        // ".features.submit.SubmissionResultSimpleActivity" and a full class name both compare as
        // "SubmissionResultSimpleActivity".
        Intent result = waitForStartedActivity(upload);
        assertEquals("SubmissionResultSimpleActivity", result.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        assertFalse(sdk.fetchSubmission(id).blockingFirst().isResubmittable());
        // Two uploads: the photo of the seeded submission and the one sent by the resubmission.
        assertEquals(2, SdkTestSupport.server.uploads().size());
    }

    @Test
    public void leavingTheUploadScreenBeforeTheSubmissionAnswersOpensNoResultFromIt() throws Exception {
        sdk.fetchSubmissions(null, null, null, null, null).blockingFirst();
        Activity upload = resubmitFromGallery(SdkTestSupport.seedSubmission(11));
        // the user leaves the screen while its submission is on its way
        upload.finish();
        // finish only marks the activity; the pause, stop and destroy callbacks are driven
        // explicitly so the screen goes through its teardown while the submission is still
        // pending.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(upload);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(upload);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(upload);

        Intent started = null;
        // Polls for up to 100 steps of 50 ms, about five seconds, long enough for the submission
        // to answer; any screen started from the destroyed upload screen in that time fails the
        // test.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(upload).getNextStartedActivity();
        }
        assertNull(started);
    }

    /** Resubmits submission [id] with one picture from the gallery; returns the upload screen that opens. */
    private Activity resubmitFromGallery(int id) throws Exception {
        sdk.startResubmissionProcess(host, id, ShmSubmitMode.GALLERY, null);
        Activity gallery = nextScreen(host);
        // One photo, then submit: the gallery finishes with its result, and returnResult hands it
        // to its holder so the flow goes on to the upload screen.
        pickFromGallery(gallery, 1);
        gallery.findViewById(R.id.camera_toolbar_submit_image_button).performClick();
        returnResult(gallery);
        return nextScreen(host);
    }

    @Test
    public void theLastPictureBannerOfALandscapeReceiptShorterThanTheBannerShowsItWhole() {
        Bitmap picture = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
        // An 800 by 400 picture fitted to a 400 by 300 banner is scaled by half to 400 by 200; 200
        // is less than 300, so the whole picture is kept rather than cropped from the bottom.
        Bitmap banner = new BottomCropTransformation().transform(RuntimeEnvironment.getApplication(), new BitmapPoolAdapter(), picture, 400, 300);
        assertEquals(400, banner.getWidth());
        assertEquals(200, banner.getHeight());
    }

    @Test
    public void partialCaptureUploadsTwoReceiptPhotosAndSubmitsTheGivenOffer() throws Exception {
        List<ShmSubmission> completed = new ArrayList<>();
        // The offer is given up front, so the upload screen comes straight after the gallery, with
        // no scan screen.
        sdk.startSubmissionReceiptCapture(host, Collections.singletonList(new ShmSubmissionOffer(11)), ShmSubmitMode.GALLERY, "user-1", null,
                completesInto(completed));
        Activity gallery = nextScreen(host);
        pickFromGallery(gallery, 2);
        gallery.findViewById(R.id.camera_toolbar_submit_image_button).performClick();
        returnResult(gallery);
        Activity upload = nextScreen(host);
        // Waits up to 600 steps of 50 ms, about thirty seconds, for the listener to receive the
        // completed submission.
        for (int i = 0; i < 600 && completed.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, completed.size());
        assertEquals(new ShmIdentifier.Id(11), completed.get(0).getCoupons().get(0).getOffer().getIdentifier());
        // Two uploads, one per picked photo, since nothing was seeded in this test.
        assertEquals(2, SdkTestSupport.server.uploads().size());
        // The upload screen is expected to finish itself once the submission completes.
        assertTrue(upload.isFinishing());
    }

    @Test
    public void aReceiptPhotoPickedFromAnAppWhoseListingHasNoOrientationIsUploaded() throws Exception {
        // a files app answers the pick: its provider lists a name and a size, no media store columns
        Robolectric.setupContentProvider(FilesAppStandIn.class, "files.app");
        List<ShmSubmission> completed = new ArrayList<>();
        sdk.startSubmissionReceiptCapture(host, Collections.singletonList(new ShmSubmissionOffer(11)), ShmSubmitMode.GALLERY, "user-1", null,
                completesInto(completed));
        Activity gallery = nextScreen(host);
        ShadowActivity.IntentForResult pick = shadowOf(gallery).getNextStartedActivityForResult();
        Bitmap bitmap = Bitmap.createBitmap(60, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // The file must exist before the result is delivered, because the provider reads its
        // length when queried and opens it when the SDK reads the picture.
        try (FileOutputStream out = new FileOutputStream(FilesAppStandIn.file())) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(gallery).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files.app/receipt.jpg")));
        shadowOf(Looper.getMainLooper()).idle();
        gallery.findViewById(R.id.camera_toolbar_submit_image_button).performClick();
        returnResult(gallery);
        nextScreen(host);
        for (int i = 0; i < 600 && completed.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, completed.size());
        // One upload for the single picture.
        assertEquals(1, SdkTestSupport.server.uploads().size());
    }

    /** A files app's provider: one picture, listed by name and size only. */
    public static class FilesAppStandIn extends ContentProvider {
        /**
         * Every query and every open resolves to this one cache file, whatever the URI.
         */
        static File file() { return new File(RuntimeEnvironment.getApplication().getCacheDir(), "files-app-receipt.jpg"); }
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the projection and the selection and always returns one row with only a display
         * name and a size, so a reader asking for other columns does not find them.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[] {"receipt.jpg", file().length()});
            return cursor;
        }
        /**
         * Opened read-only, whatever mode is requested.
         */
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * No writes are supported: insert returns null, and update and delete report zero rows.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    }

    @Test
    public void submissionProcessTakesTheReceiptAndTheChosenScannedOfferToTheResult() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Camera permission and the camera feature are both set so that the scan screen can open
        // its camera.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Offer 12 is added with the same barcode, so both scanned offers exist on the server.
        SdkTestSupport.server.addOffer(12, BARCODE);
        List<ShmOffer> offers = Arrays.asList(scanOffer(11, "Spread"), scanOffer(12, "Biscuits"));
        // The stub answers the barcode with two offers and nothing else, so a scan must end in a
        // choice between them.
        sdk.setBarcodeManager(new IShmSdkManager.ShmOfferManager() {
            @Override public Single<List<ShmOffer>> getAllOffersNonEligibleToMultiSubmit() { return Single.just(Collections.emptyList()); }
            @Override public Single<List<ShmOffer>> getAllOffersWithoutBarcode(boolean eligibleOnly) { return Single.just(Collections.emptyList()); }
            @Override public Single<List<ShmOffer>> getOffersForBarcode(String barcode, com.velnemex.sdk.features.scanner.model.BarcodeFormat format, boolean eligibleOnly) {
                return Single.just(barcode.equals(BARCODE) ? offers : Collections.emptyList());
            }
        });
        List<ShmSubmission> completed = new ArrayList<>();
        MultiScanActivity scan = scanScreen(completed);
        SurfaceView surface = VerifyScanTest.findSurface(scan.findViewById(R.id.multi_scan_scanner_view));
        // surfaceCreated is delivered by hand to each callback registered on the fake holder,
        // standing in for the preview surface appearing.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // cameraSource is private in ScannerView; reflection reaches it to get the Camera whose
        // preview callback is fed a frame.
        Field field = ScannerView.class.getDeclaredField("cameraSource");
        field.setAccessible(true);
        Camera camera = ((CameraSource) field.get(scan.findViewById(R.id.multi_scan_scanner_view))).getCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A frame of the preview size that holds the barcode is pushed through the preview
        // callback, as if the camera had captured it.
        shadowOf(camera).invokePreviewCallback(VerifyScanTest.frameWithBarcode(size.width, size.height));
        // Choosing child 1 is expected to select offer 12, as the assertion below checks.
        offerChoices(scan).getChildAt(1).performClick();
        submitted(scan, completed);

        assertEquals(new ShmIdentifier.Id(12), completed.get(0).getCoupons().get(0).getOffer().getIdentifier());
        assertEquals(1, SdkTestSupport.server.uploads().size());
    }

    @Test
    public void anOfferWithoutBarcodeAndWithoutProductsIsChosenAndSubmitted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // an offer the user buys without a barcode to scan: its product list is empty
        ShmOffer offer = scanOffer(11, "Fresh bread");
        offer.setProducts(new ArrayList<>());
        sdk.setBarcodeManager(new IShmSdkManager.ShmOfferManager() {
            @Override public Single<List<ShmOffer>> getAllOffersNonEligibleToMultiSubmit() { return Single.just(Collections.emptyList()); }
            // Only the without-barcode query returns an offer; no barcode matches anything.
            @Override public Single<List<ShmOffer>> getAllOffersWithoutBarcode(boolean eligibleOnly) { return Single.just(Collections.singletonList(offer)); }
            @Override public Single<List<ShmOffer>> getOffersForBarcode(String barcode, com.velnemex.sdk.features.scanner.model.BarcodeFormat format, boolean eligibleOnly) { return Single.just(Collections.emptyList()); }
        });
        List<ShmSubmission> completed = new ArrayList<>();
        MultiScanActivity scan = scanScreen(completed);
        View withoutBarcode = scan.findViewById(R.id.scannerOffersNoBarcodeButton);
        // Up to 300 settle steps, about fifteen seconds, for the no-barcode button to show.
        for (int i = 0; i < 300 && !withoutBarcode.isShown(); i++) settle();
        withoutBarcode.performClick();
        // The only listed choice is the one offer.
        offerChoices(scan).getChildAt(0).performClick();
        submitted(scan, completed);

        // the chosen offer is the submission's one coupon
        assertEquals(Collections.singletonList(new ShmIdentifier.Id(11)),
                completed.get(0).getCoupons().stream().map(coupon -> coupon.getOffer().getIdentifier()).collect(java.util.stream.Collectors.toList()));
    }

    /** A gallery submission: the receipt picked, up to the scan screen; the completed submission is added to the list. */
    private MultiScanActivity scanScreen(List<ShmSubmission> completed) throws Exception {
        sdk.startSubmissionProcess(host, ShmSubmitMode.GALLERY, "user-1", null, completesInto(completed));
        Activity interstitial = nextScreen(host);
        // The interstitial's gallery button finishes it and forwards to the gallery, so the
        // gallery's result reaches the same holder.
        interstitial.findViewById(R.id.interstitial_with_gallery_receipt_button).performClick();
        Activity gallery = forwardedScreen(interstitial);
        pickFromGallery(gallery, 1);
        gallery.findViewById(R.id.camera_toolbar_submit_image_button).performClick();
        returnResult(gallery);

        // Once the receipt is returned, the holder's next screen is expected to be the multi-scan
        // screen.
        return (MultiScanActivity) nextScreen(host);
    }

    /** The offer choice that the scan screen shows. */
    private static ViewGroup offerChoices(MultiScanActivity scan) throws InterruptedException {
        ViewGroup choices = null;
        // Polls up to 300 settle steps; if no OfferChoiceAlert with a created view appears, null
        // is returned.
        for (int i = 0; i < 300 && choices == null; i++) {
            settle();
            for (Fragment fragment : scan.getSupportFragmentManager().getFragments()) {
                // A fragment whose view does not exist yet is skipped and looked at again in the
                // next round.
                if (fragment instanceof OfferChoiceAlert && fragment.getView() != null) choices = fragment.requireView().findViewById(R.id.alert_list_choice_scroll_container);
            }
        }
        return choices;
    }

    /** The scan screen's submit, the upload and the result screen's button: the submission completes. */
    private void submitted(MultiScanActivity scan, List<ShmSubmission> completed) throws InterruptedException {
        View submit = scan.findViewById(R.id.multi_scan_submit_button);
        // Up to 300 settle steps, about fifteen seconds, for the submit button to become visible.
        for (int i = 0; i < 300 && submit.getVisibility() != View.VISIBLE; i++) settle();
        submit.performClick();
        // The scan screen's result goes to its holder, which starts the upload screen; the upload
        // screen then forwards to the result screen.
        returnResult(scan);
        Activity upload = nextScreen(host);
        Activity result = forwardedScreen(upload);
        assertEquals(SubmissionResultSimpleActivity.class, result.getClass());
        result.findViewById(R.id.simple_submission_result_button).performClick();
        // The result screen's result reaches the holder that opened the chain, and the listener
        // then gets the submission.
        returnResult(result);
        for (int i = 0; i < 300 && completed.isEmpty(); i++) settle();
    }

    /** A submit listener that adds the completed submission to the list and fails the test on an error. */
    private static IShmSdkListener.ShmSubmitListener completesInto(List<ShmSubmission> completed) {
        return new IShmSdkListener.ShmSubmitListener() {
            @Override public void onSubmitCompleted(ShmSubmission submission) { completed.add(submission); }
            // Wraps any submit error in an AssertionError thrown from the listener.
            @Override public void onSubmitError(Throwable t) { throw new AssertionError(t); }
        };
    }

    private static ShmOffer scanOffer(int id, String title) {
        ShmOffer offer = new ShmOffer(id);
        offer.setTitle(title);
        // Each offer gets the SCAN product selection method with EXACT scan matching.
        ShmProductSelectionConfiguration selection = new ShmProductSelectionConfiguration(ShmProductSelectionMethod.SCAN, 1, 1, 1, Collections.emptyList(), false);
        selection.mScan = new ShmProductSelectionScanInformation(null, ShmScanMatchingMethod.EXACT, false);
        offer.setSubmissionSettings(new ShmSubmissionSettings(true, selection, null));
        return offer;
    }

    /**
     * One wait step: 50 ms of real time for the io threads, 50 ms on the shadow clock so delayed
     * main-thread tasks fall due, then everything queued on the main looper runs.
     */
    public static void settle() throws InterruptedException {
        Thread.sleep(50);
        ShadowSystemClock.advanceBy(Duration.ofMillis(50));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen that a finishing screen started: as on a device, its result reaches the caller only when forwarded. */
    public static Activity forwardedScreen(Activity from) throws InterruptedException {
        Intent intent = waitForStartedActivity(from);
        // Without the forward flag the new screen's result would not go back to the holder, so the
        // chain would break.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        Activity screen = Robolectric.buildActivity(activityClass(intent), intent).setup().visible().get();
        // The new screen takes over the holder and the request of the screen that started it, so
        // returnResult delivers its result to the original requester.
        holders.put(screen, holders.get(from));
        requests.put(screen, requests.get(from));
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The screen that the SDK started from the host through RxActivityResult's holder. */
    public static Activity nextScreen(Activity host) throws InterruptedException {
        // screens started earlier for a result (a permission screen, a pick) are still listed as started: the holder is the next one
        Intent holderIntent;
        do {
            holderIntent = waitForStartedActivity(host);
        } while (holderIntent.getComponent() == null || !RxActivityResult.HolderActivity.class.getName().equals(holderIntent.getComponent().getClassName()));
        // The holder is only created; creating it is enough for it to start the real screen for a
        // result, which is read just below.
        Activity holder = Robolectric.buildActivity(RxActivityResult.HolderActivity.class, holderIntent).create().get();
        ShadowActivity.IntentForResult started = shadowOf(holder).getNextStartedActivityForResult();
        // Clears the queued starts so that later waits do not pick up intents recorded before this
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // setup and visible take the screen through its lifecycle to resumed and attach its
        // window, so its views can be found and clicked.
        Activity screen = Robolectric.buildActivity(activityClass(started.intent), started.intent).setup().visible().get();
        holders.put(screen, holder);
        requests.put(screen, started.intent);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Each built screen maps to the RxActivityResult holder and the request intent that its result
     * has to be delivered with.
     */
    private static final Map<Activity, Activity> holders = new HashMap<>();
    private static final Map<Activity, Intent> requests = new HashMap<>();

    /** Hands the screen's result back to the holder that started it. */
    public static void returnResult(Activity screen) {
        // Idling first lets pending main-thread work set the screen's result before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity shadow = shadowOf(screen);
        shadowOf(holders.get(screen)).receiveResult(requests.get(screen), shadow.getResultCode(), shadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks receipt photos in the gallery that the proof capture screen opened. */
    public static void pickFromGallery(Activity gallery, int count) throws IOException {
        // With count 2, the first pick intent is answered with receipt0.jpg, the add-picture
        // button opens a second pick that gets receipt1.jpg, and no add click follows the last
        // picture.
        for (int i = 0; i < count; i++) {
            ShadowActivity.IntentForResult pick = shadowOf(gallery).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "receipt" + i + ".jpg");
            // Each picked file is a 60 by 120 white JPEG written to the cache directory.
            Bitmap bitmap = Bitmap.createBitmap(60, 120, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            shadowOf(gallery).receiveResult(pick.intent, Activity.RESULT_OK, CameraStandInKt.galleryPick(file));
            shadowOf(Looper.getMainLooper()).idle();
            if (i + 1 < count) gallery.findViewById(R.id.camera_toolbar_add_picture_image_button).performClick();
        }
    }

    private static Intent waitForStartedActivity(Activity activity) throws InterruptedException {
        // Up to 600 tries 50 ms apart, about thirty seconds, idling the main looper each time so
        // that main-thread work can start the screen; after that it fails with an AssertionError.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) return started;
            Thread.sleep(50);
        }
        throw new AssertionError("no screen started");
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
