package com.obletix.ciapp.redeem

import android.app.Activity
import app.account.repository.AccountRepository2
import app.rebates.data.RebatesService
import com.obletix.ciapp.R
import com.obletix.ciapp.common.network.M2TestHost
import com.obletix.ciapp.redeem.view.SubmitReceiptNotSignedInController
import com.obletix.ciapp.start.startReceiptServer
import com.obletix.ciapp.start.until
import com.velnemex.sdk.features.ReceiptSubmissionTest
import com.velnemex.sdk.features.scanner.activity.MultiScanActivity
import com.velnemex.sdk.features.scanner.fragment.OfferChoiceAlert
import com.velnemex.sdk.features.submit.SubmissionResultSimpleActivity
import android.Manifest
import android.content.pm.PackageManager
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
@Config(qualifiers = "w400dp-h1600dp")
class SubmitReceiptJobsTest {
    @get:Rule
    val host = M2TestHost()

    @Test
    fun aReceiptAndAnActivatedOfferPickedInTheReceiptSdkReachTheReceiptServer() {
        val receipts = startReceiptServer()
        try {
            val koin = KoinContextHandler.get()
            koin.get<AccountRepository2>().signUp("lee@example.com", "secret12", "10001").blockingLast()
            koin.get<RebatesService>().activateOffer("offer-1").blockingLast()
            val application = RuntimeEnvironment.getApplication()
            shadowOf(application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
            shadowOf(application.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
            Robolectric.setupContentProvider(ReceiptSubmissionTest.PictureProvider::class.java, "velnemex.test.pictures")
            val app = startOnTab(R.id.navigation_redeem)

            app.awaitViewBeside("Corner Pharmacy", R.id.submitReceiptButton).performClick()

            // the receipt SDK's screens: the interstitial, a gallery picture, then the scan screen
            val interstitial = ReceiptSubmissionTest.nextScreen(app)
            interstitial.findViewById<View>(SdkR.id.interstitial_with_gallery_receipt_button)!!.performClick()
            val gallery = ReceiptSubmissionTest.forwardedScreen(interstitial)
            ReceiptSubmissionTest.pickFromGallery(gallery, 1)
            gallery.findViewById<View>(SdkR.id.camera_toolbar_submit_image_button)!!.performClick()
            ReceiptSubmissionTest.returnResult(gallery)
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
