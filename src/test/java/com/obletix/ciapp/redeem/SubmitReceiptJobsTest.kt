package com.obletix.ciapp.redeem

import android.app.Activity
import app.account.repository.AccountRepository2
import app.rebates.data.RebatesService
import com.obletix.ciapp.R
import com.obletix.ciapp.common.network.M2TestHost
import com.obletix.ciapp.redeem.view.SubmitReceiptNotSignedInController
import com.obletix.ciapp.start.startReceiptServer
import com.obletix.ciapp.start.until
import device.CameraStandIn
import device.TextureViewStandIn
import device.deviceCamera
import com.velnemex.sdk.features.ReceiptSubmissionTest
import com.velnemex.sdk.features.scanner.activity.MultiScanActivity
import com.velnemex.sdk.features.scanner.fragment.OfferChoiceAlert
import com.velnemex.sdk.features.submit.SubmissionResultSimpleActivity
import android.Manifest
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.velnemex.sdk.R as SdkR
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * N14, submitting a receipt from the Redeem tab: the flow hands the receipt SDK the user's
 * activated offers for the chosen retailer, and the receipt's picture and the offer chosen in the
 * SDK reach the receipt server (V2, V3, V4, V6); a signed-out user is asked to sign in first.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp", shadows = [CameraStandIn::class, TextureViewStandIn::class])
class SubmitReceiptJobsTest {
    @get:Rule
    val host = M2TestHost()

    @Test
    fun aGalleryReceiptAndAnActivatedOfferPickedInTheReceiptSdkReachTheReceiptServer() = submitsAReceipt { interstitial ->
        interstitial.findViewById<View>(SdkR.id.interstitial_with_gallery_receipt_button)!!.performClick()
        ReceiptSubmissionTest.forwardedScreen(interstitial).also { ReceiptSubmissionTest.pickFromGallery(it, 1) }
    }

    @Test
    fun aReceiptTakenWithTheCameraReachesTheReceiptServer() = submitsAReceipt { interstitial ->
        interstitial.findViewById<View>(SdkR.id.interstitial_with_camera_receipt_button)!!.performClick()
        ReceiptSubmissionTest.forwardedScreen(interstitial).also { camera ->
            val shutter = camera.findViewById<View>(SdkR.id.camera_toolbar_take_picture_image_view)!!
            camera.await { shutter.takeIf { it.isShown } }.performClick()
        }
    }

    /** Redeem -> a store's submit receipt -> the receipt's picture ([takePicture] from the interstitial) -> the activated offer without a barcode -> upload -> result. */
    private fun submitsAReceipt(takePicture: (Activity) -> Activity) {
        val receipts = startReceiptServer(host.server)
        try {
            val koin = KoinContextHandler.get()
            koin.get<AccountRepository2>().signUp("lee@example.com", "secret12", "10001").blockingLast()
            koin.get<RebatesService>().activateOffer("offer-1").blockingLast()
            val application = RuntimeEnvironment.getApplication()
            shadowOf(application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
            deviceCamera()
            Robolectric.setupContentProvider(ReceiptSubmissionTest.PictureProvider::class.java, "velnemex.test.pictures")
            val app = startOnTab(R.id.navigation_redeem)

            app.awaitViewBeside("Corner Pharmacy", R.id.submitReceiptButton).performClick()

            // the receipt SDK's screens: the interstitial, the receipt's picture, then the scan screen
            val pictures = takePicture(ReceiptSubmissionTest.nextScreen(app))
            val send = pictures.findViewById<View>(SdkR.id.camera_toolbar_submit_image_button)!!
            pictures.await { send.takeIf { it.isShown && it.isEnabled } }.performClick()
            ReceiptSubmissionTest.returnResult(pictures)
            val scan = ReceiptSubmissionTest.nextScreen(app) as MultiScanActivity
            // the activated offer, chosen without a barcode
            val withoutBarcode = scan.findViewById<View>(SdkR.id.scannerOffersNoBarcodeButton)!!
            scan.await { withoutBarcode.takeIf { it.isShown } }.performClick()
            val choices = scan.await { scan.supportFragmentManager.fragments.filterIsInstance<OfferChoiceAlert>().firstOrNull()?.view?.findViewById<ViewGroup>(SdkR.id.alert_list_choice_scroll_container) }
            assertEquals("Crunchy Oats", shownViews<TextView>(choices).first().text.toString())
            tap(choices.getChildAt(0))
            val submit = scan.findViewById<View>(SdkR.id.multi_scan_submit_button)!!
            scan.await { submit.takeIf { it.isShown } }.performClick()
            ReceiptSubmissionTest.returnResult(scan)
            val upload = ReceiptSubmissionTest.nextScreen(app)
            assertEquals(SubmissionResultSimpleActivity::class.java, ReceiptSubmissionTest.forwardedScreen(upload).javaClass)

            val submission = receipts.submissions().single()
            assertEquals(101, submission.getAsJsonArray("coupons")[0].asJsonObject.getAsJsonObject("offer").get("id").asInt)
            assertEquals(1, receipts.uploads().size)
            // the receipt is in the user's shopping history, at the store it was submitted for
            val m2 = host.server
            assertEquals("Corner Pharmacy", m2.receiptTransactions(m2.users.getValue("lee@example.com")).single()["displayName"])
        } finally {
            receipts.stop()
        }
    }

    private fun <T : Any> Activity.await(find: () -> T?): T {
        var found: T? = null
        until { find().also { found = it } != null }
        return found!!
    }

    @Test
    fun aSignedOutUserIsAskedToSignInFirst() {
        val app = startOnTab(R.id.navigation_redeem)
        app.awaitViewBeside("Corner Pharmacy", R.id.submitReceiptButton).performClick()

        app.await("sign-in sheet") { findIn(app.screen) { it is SubmitReceiptNotSignedInController } }
    }
}
