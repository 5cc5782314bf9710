/*
 * Robolectric tests of the barcode verification screen. The test server knows offer 11 with
 * BARCODE, a stub offer manager returns the matching offers for that barcode, and the screen's
 * camera is fed one synthetic preview frame that shows it. verifiedScan starts the screen from a
 * host, creates its preview surface by hand, reaches the camera through the scanner view's private
 * field and injects the frame. information then waits for the resulting text, which the tests
 * compare with the single-offer message or with the count of offers still usable.
 */
package com.velnemex.sdk.features;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.velnemex.sdk.R;
import com.velnemex.sdk.SdkTestSupport;
import com.velnemex.sdk.VelnemexSdk;
import com.velnemex.sdk.core.model.IShmSdkManager;
import com.velnemex.sdk.core.model.sharedentities.ShmOffer;
import com.velnemex.sdk.core.model.sharedentities.offer.ShmProductSelectionConfiguration;
import com.velnemex.sdk.core.model.sharedentities.offer.ShmProductSelectionMethod;
import com.velnemex.sdk.core.model.sharedentities.offer.ShmProductSelectionScanInformation;
import com.velnemex.sdk.core.model.sharedentities.offer.ShmScanMatchingMethod;
import com.velnemex.sdk.core.model.sharedentities.offer.ShmSubmissionSettings;
import com.velnemex.sdk.features.scanner.activity.VerifyScanActivity;
import com.velnemex.sdk.features.scanner.camera.CameraSource;
import com.velnemex.sdk.features.scanner.view.ScannerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.plugins.RxAndroidPlugins;

/** A barcode seen by the camera is verified against the offer, remotely. */
@RunWith(RobolectricTestRunner.class)
public class VerifyScanTest {
    /**
     * Digits shared by the server offers, the stub manager's match and the generated frame; all
     * three must agree for the scan to verify.
     */
    private static final String BARCODE = "3017620422003";

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.start();
        // the scanner subscribes from the io threads and must be moved to the main looper
        RxAndroidPlugins.reset();
        // Each test's server holds offer 11 with this barcode; the counting test adds 12 and 13.
        SdkTestSupport.server.addOffer(11, BARCODE);
        // The camera permission and feature let the screen open the camera without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    @After
    public void tearDown() {
        SdkTestSupport.stop();
    }

    @Test
    public void scannedBarcodeOfTheOfferIsVerified() throws Exception {
        ShmOffer offer = remoteOffer(11, "Chocolate spread");
        VerifyScanActivity activity = verifiedScan(offer, Arrays.asList(offer));
        // One matching offer gives the single-offer label.
        assertEquals(activity.getString(R.string.shm_verify_scan_success_single_offer_label), information(activity));
    }

    @Test
    public void theTitleCountsTheOffersStillUsableForTheScannedBarcode() throws Exception {
        SdkTestSupport.server.addOffer(12, BARCODE);
        SdkTestSupport.server.addOffer(13, BARCODE);
        List<ShmOffer> offers = Arrays.asList(remoteOffer(11, "Chocolate spread"), remoteOffer(12, "Hazelnut spread"), remoteOffer(13, "Biscuits"));
        // the user already used the hazelnut spread's offer up to its limit
        offers.get(1).setLimitReached(true);
        VerifyScanActivity activity = verifiedScan(offers.get(0), offers);
        // Three matching offers minus the one at its limit leaves 2, the number formatted into the
        // multiple-offer label.
        assertEquals(activity.getString(R.string.shm_verify_scan_success_multiple_offer_label, 2), information(activity));
    }

    /** The verify screen started for the verified offer; its camera sees the barcode that the matching offers carry. */
    private static VerifyScanActivity verifiedScan(ShmOffer verified, List<ShmOffer> matching) throws Exception {
        VelnemexSdk sdk = (VelnemexSdk) VelnemexSdk.getInstance();
        sdk.setBarcodeManager(new IShmSdkManager.ShmOfferManager() {
            @Override public Single<List<ShmOffer>> getAllOffersNonEligibleToMultiSubmit() { return Single.just(Collections.emptyList()); }
            @Override public Single<List<ShmOffer>> getAllOffersWithoutBarcode(boolean eligibleOnly) { return Single.just(Collections.emptyList()); }
            @Override public Single<List<ShmOffer>> getOffersForBarcode(String barcode, com.velnemex.sdk.features.scanner.model.BarcodeFormat format, boolean eligibleOnly) {
                // Only the exact barcode string matches; any other reading returns no offers.
                return Single.just(barcode.equals(BARCODE) ? matching : Collections.emptyList());
            }
        });
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.startVerifyBarcode(host, verified);
        // The screen is started for result, so its intent is taken from the host's recorded
        // for-result starts.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        VerifyScanActivity activity = Robolectric.buildActivity(VerifyScanActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Robolectric creates no real surface, so the holder's registered callbacks are called by
        // hand to give the scanner view its surface.
        SurfaceView surface = findSurface(activity.findViewById(R.id.verify_scan_scanner_view));
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // cameraSource is a private field of ScannerView read by reflection; renaming that field
        // breaks the test at run time.
        Field field = ScannerView.class.getDeclaredField("cameraSource");
        field.setAccessible(true);
        Camera camera = ((CameraSource) field.get(activity.findViewById(R.id.verify_scan_scanner_view))).getCamera();
        // The frame is built at the camera's preview size, so its length matches what the preview
        // callback is given on a device.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Delivers the frame as one preview callback; the idle runs the main-thread work it posts.
        shadowOf(camera).invokePreviewCallback(frameWithBarcode(size.width, size.height));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The verify screen's information, once it shows one. */
    private static String information(VerifyScanActivity activity) throws InterruptedException {
        TextView information = activity.findViewById(R.id.verify_scan_information_text_view);
        // Waits up to 300 rounds of 50 ms, about 15 seconds. The real sleep lets background
        // threads finish the remote check, and the advanced clock releases delayed main-looper
        // work; a text still empty after that is returned as it is.
        for (int i = 0; i < 300 && information.getText().length() == 0; i++) {
            Thread.sleep(50);
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            shadowOf(Looper.getMainLooper()).idle();
        }
        return information.getText().toString();
    }

    private static ShmOffer remoteOffer(int id, String title) {
        ShmOffer offer = new ShmOffer(id);
        offer.setTitle(title);
        // Scan selection with exact matching, and submission settings without additional steps.
        ShmProductSelectionConfiguration selection = new ShmProductSelectionConfiguration(ShmProductSelectionMethod.SCAN, 1, 1, 1, Collections.emptyList(), false);
        selection.mScan = new ShmProductSelectionScanInformation(null, ShmScanMatchingMethod.EXACT, true);
        offer.setSubmissionSettings(new ShmSubmissionSettings(false, selection, null));
        return offer;
    }

    /** An NV21 frame showing the EAN-13 barcode in its middle. */
    static byte[] frameWithBarcode(int width, int height) {
        // The barcode is asked for at three quarters of the width and half the height; for a
        // 640×480 preview that is 480×240.
        BitMatrix matrix = new EAN13Writer().encode(BARCODE, BarcodeFormat.EAN_13, width * 3 / 4, height / 2);
        // NV21 holds a full-size luma plane followed by interleaved chroma at quarter resolution,
        // so width × height × 3/2 bytes, which is 460800 for 640×480.
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 leaves the chroma neutral; the luma plane is overwritten below.
        Arrays.fill(frame, (byte) 128);
        // Centres the matrix; for 640×480 with a 480×240 matrix, left is 80 and top is 120.
        int left = (width - matrix.getWidth()) / 2, top = (height - matrix.getHeight()) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int mx = x - left, my = y - top;
                // Pixels outside the matrix stay white, which leaves a plain margin around the
                // code.
                boolean black = mx >= 0 && my >= 0 && mx < matrix.getWidth() && my < matrix.getHeight() && matrix.get(mx, my);
                frame[y * width + x] = (byte) (black ? 0 : 255);
            }
        }
        return frame;
    }

    /**
     * Depth-first search that returns the first SurfaceView, or null when the tree has none.
     */
    static SurfaceView findSurface(android.view.View view) {
        if (view instanceof SurfaceView) return (SurfaceView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                SurfaceView found = findSurface(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
