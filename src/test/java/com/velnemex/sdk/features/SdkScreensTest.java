/*
 * Robolectric tests for several SDK screens, each one starting the SDK through SdkTestSupport with
 * a fresh plain host activity and stopping it afterwards. The admin tests build AdminMainActivity
 * and inspect its RecyclerView adapter. The permission test chains galleryScreen,
 * permissionScreen, answer and returned to drive the gallery's permission request through a grant,
 * a denial and a trip to the system settings. The alert tests show dialogs for result, recreate
 * the activity, and check by the fragment tag "dialog" which dialogs outlive the recreation.
 */
package com.velnemex.sdk.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.velnemex.sdk.R;
import com.velnemex.sdk.SdkTestSupport;
import com.velnemex.sdk.VelnemexSdk;
import com.velnemex.sdk.admin.activity.AdminMainActivity;
import com.velnemex.sdk.core.model.sharedentities.ShmSubmitMode;
import com.velnemex.sdk.core.model.sharedentities.ShmOffer;
import com.velnemex.sdk.core.model.sharedentities.ShmProduct;
import com.velnemex.sdk.features.commons.adapter.MultiTypeRecyclerViewAdapter;
import com.velnemex.sdk.features.commons.views.CommonAlert;
import com.velnemex.sdk.core.model.sharedentities.offer.ShmAdditionalStep;
import com.velnemex.sdk.features.scanner.AdditionalStepsAlert;
import com.velnemex.sdk.features.scanner.fragment.OfferChoiceAlert;
import com.velnemex.sdk.features.scanner.fragment.ProductChoiceAlert;
import com.velnemex.sdk.features.permissions.PermissionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import androidx.fragment.app.FragmentManager;
import io.reactivex.Single;

import static com.obletix.ciapp.redeem.ScreensHostKt.touch;

/** The admin screen, runtime permissions (the photos permission, as the gallery asks for it), the abandon alert and the scan screen's choices across a rotation, the admin list's selection. */
@RunWith(RobolectricTestRunner.class)
public class SdkScreensTest {
    /**
     * Shared by the tests and helpers, and set again in setUp, so no test sees another test's SDK
     * or host.
     */
    private VelnemexSdk sdk;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        sdk = SdkTestSupport.start();
        // The host only launches: the activities it starts are recorded by Robolectric rather than
        // run, so the tests rebuild them from the recorded intents.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        SdkTestSupport.stop();
    }

    @Test
    public void adminModeListsTheSdkVersionAndItsDemos() {
        sdk.startAdminMode(host);
        // startAdminMode only records the intent on the host's shadow; the next statement builds
        // the admin screen from it.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(AdminMainActivity.class.getName(), started.getComponent().getClassName());

        AdminMainActivity admin = Robolectric.buildActivity(AdminMainActivity.class, started).setup().visible().get();
        // Runs the work posted to the main looper so the list is filled before its rows are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = admin.findViewById(R.id.adminRecyclerView);
        // The list is expected to hold nine rows, with the version at position 1.
        assertEquals(9, list.getAdapter().getItemCount());
        RecyclerView.Adapter adapter = list.getAdapter();
        // Binds position 1 directly instead of waiting for a layout pass; asking the adapter for
        // that position's view type makes the holder match the row's layout.
        RecyclerView.ViewHolder versionRow = adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.bindViewHolder(versionRow, 1);
        assertEquals("3.1.3", ((TextView) versionRow.itemView.findViewById(R.id.adminValueItem)).getText().toString());
    }

    @Test
    public void thePhotosPermissionAllowedGoesOnToTheGalleryDeniedShowsTheWayToTheSettings() throws Exception {
        Activity gallery = galleryScreen();
        ActivityController<PermissionActivity> permission = permissionScreen(gallery);
        // Before the system answers, the screen keeps its explanation hidden.
        assertEquals(View.GONE, permission.get().findViewById(R.id.permission_description_text_view).getVisibility());
        answer(permission.get(), PackageManager.PERMISSION_GRANTED);
        // On a grant the permission screen finishes, and the gallery, once handed its result,
        // opens the picker.
        assertEquals(Intent.ACTION_PICK, returned(permission, gallery).getAction());

        // The first half left the permission granted; revoking it makes the second gallery screen
        // ask again.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        gallery = galleryScreen();
        permission = permissionScreen(gallery);
        answer(permission.get(), PackageManager.PERMISSION_DENIED);
        // After a denial the explanation becomes visible, together with the button that leads to
        // the settings.
        assertEquals(View.VISIBLE, permission.get().findViewById(R.id.permission_description_text_view).getVisibility());
        View settings = permission.get().findViewById(R.id.permission_button_view);
        touch(settings);
        shadowOf(Looper.getMainLooper()).idle();
        // The settings button opens this app's details page in the system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(permission.get()).getNextStartedActivity().getAction());
        // granted in the settings: back on the screen, the gallery opens
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Taking the screen through stop and restart stands for the user coming back from the
        // settings; returned then checks that the screen finished with a result.
        permission.pause().stop().restart().start();
        assertEquals(Intent.ACTION_PICK, returned(permission, gallery).getAction());
    }

    @Test
    public void theAbandonAlertShownBeforeTheScreenRotatesClosesOnItsButtonAfter() {
        // The empty subscribe only triggers the show and observes no answer; this alert is
        // expected to survive recreation and be found again under "dialog".
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup().visible();
        CommonAlert.newInstance(null, R.string.shm_common_abandon_submission_alert_instructions_label, null, R.string.shm_common_abandon_submission_alert_abort_button, R.string.shm_common_abandon_submission_alert_continue_button)
                .showAlertForResult(screen.get().getSupportFragmentManager()).subscribe();
        shadowOf(Looper.getMainLooper()).idle();
        // Recreation destroys the activity and rebuilds it from the fragment manager's saved
        // state.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        CommonAlert alert = (CommonAlert) screen.get().getSupportFragmentManager().findFragmentByTag("dialog");
        // The negative button must dismiss the restored alert, which then leaves the fragment
        // manager.
        alert.getDialog().findViewById(R.id.alert_common_negative_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void selectingAnotherRowOfTheAdminListRebindsThePreviouslySelectedRowToo() {
        AdminMainActivity admin = Robolectric.buildActivity(AdminMainActivity.class).setup().visible().get();
        MultiTypeRecyclerViewAdapter adapter = (MultiTypeRecyclerViewAdapter) ((RecyclerView) admin.findViewById(R.id.adminRecyclerView)).getAdapter();
        // Row 1 is selected before the observer is registered, which keeps that first change out
        // of the record.
        adapter.setSelectedItem(1);
        List<Integer> rebound = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onItemRangeChanged(int start, int count, Object payload) { rebound.add(start); }
        });
        // Moving the selection from 1 to 3 must notify both rows, the old one first, which gives
        // [1, 3].
        adapter.setSelectedItem(3);
        assertEquals(Arrays.asList(1, 3), rebound);
    }

    @Test
    public void theScanScreensChoicesShownBeforeTheScreenRotatesCloseAfterIt() {
        // Offer 11 with a title feeds the offer choice; the additional-steps alert gets one step
        // of the Unknown kind.
        ShmOffer offer = new ShmOffer(11);
        offer.setTitle("Spread");
        // Each factory returns a Single of the alert, so flatMap shows the alert only once it is
        // built; all three alerts go through the same check.
        closesAfterARotation(manager -> ProductChoiceAlert.newInstance(Arrays.asList(new ShmProduct(1L, "1", "Small"), new ShmProduct(2L, "2", "Large")))
                .flatMap(alert -> alert.showAlertForResult(manager)));
        closesAfterARotation(manager -> OfferChoiceAlert.newInstance(Arrays.asList(offer), "Offers")
                .flatMap(alert -> alert.showAlertForResult(manager)));
        closesAfterARotation(manager -> AdditionalStepsAlert.Companion.newInstance("Spread", Arrays.asList(new ShmAdditionalStep.Unknown()))
                .flatMap(alert -> alert.showAlertForResult(manager)));
    }

    /** A choice shown on a screen that then rotates: the recreated choice, whose answer no caller waits for, is gone. */
    private static void closesAfterARotation(Function<FragmentManager, Single<?>> show) {
        // A fresh activity for each call, so leftovers from one alert cannot satisfy the next
        // check.
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup().visible();
        show.apply(screen.get().getSupportFragmentManager()).subscribe();
        shadowOf(Looper.getMainLooper()).idle();
        // The alert must be present before recreation, or the null check after it would prove
        // nothing.
        assertTrue(screen.get().getSupportFragmentManager().findFragmentByTag("dialog") != null);
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreation no fragment is left under "dialog", the opposite of what the abandon
        // alert test expects.
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    /** The host's submission process without the photos permission: the user picks the gallery, whose screen asks for it. */
    private Activity galleryScreen() throws Exception {
        // Gallery mode with the user id "user-1" and no further arguments or listener; the host's
        // recorded intent leads to the interstitial.
        sdk.startSubmissionProcess(host, ShmSubmitMode.GALLERY, "user-1", null, null);
        Activity interstitial = ReceiptSubmissionTest.nextScreen(host);
        View button = interstitial.findViewById(R.id.interstitial_with_gallery_receipt_button);
        touch(button);
        // The gallery button forwards to the gallery screen, which the callers expect to start the
        // permission screen for result.
        return ReceiptSubmissionTest.forwardedScreen(interstitial);
    }

    /** The SDK's permission screen that the gallery screen opened; it asks the system at once. */
    private static ActivityController<PermissionActivity> permissionScreen(Activity gallery) {
        // Takes the permission request that the gallery recorded and builds the real
        // PermissionActivity from its intent; setup runs the lifecycle, during which the screen
        // asks the system.
        Intent intent = shadowOf(gallery).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(PermissionActivity.class, intent).setup().visible();
    }

    /** The user's answer to the system's permission request, as the system hands it to the screen. */
    private static void answer(Activity screen, int result) throws InterruptedException {
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // A grant is applied to the application's permission state before the callback, so any
        // check the screen makes agrees with the answer; a denial changes nothing here.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // Robolectric does not answer requests itself, so the callback is called with the recorded
        // request code, the permissions and a single result.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        ReceiptSubmissionTest.settle();
    }

    /** Hands the permission screen's result back to the gallery screen; the intent that one then started. */
    private static Intent returned(ActivityController<PermissionActivity> permission, Activity gallery) {
        // The permission screen must have finished, or its result would never be delivered.
        assertTrue(permission.get().isFinishing());
        // Delivers the result code with the original request intent and no data, as
        // onActivityResult would receive them on a device.
        shadowOf(gallery).receiveResult(permission.getIntent(), shadowOf(permission.get()).getResultCode(), null);
        // The gallery's reaction to that result is the next intent it started for result.
        return shadowOf(gallery).getNextStartedActivityForResult().intent;
    }
}
