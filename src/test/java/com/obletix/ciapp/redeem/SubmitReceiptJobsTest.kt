package com.obletix.ciapp.redeem

import android.app.Activity
import app.offers.entity.OfferDao
import app.account.repository.AccountRepository2
import app.rebates.data.RebatesService
import app.resource.state.ResourceState
import app.dashboard.events.ActivateOfferEvents
import app.dashboard.events.Event
import app.dashboard.events.EventListener
import app.dashboard.events.FlowEvent
import com.obletix.ciapp.MainActivity
import com.obletix.ciapp.R
import com.obletix.ciapp.common.network.M2TestHost
import com.obletix.ciapp.redeem.view.SubmitReceiptNotSignedInController
import com.obletix.ciapp.redeem.view.RetailersSearchController
import com.obletix.ciapp.redeem.view.SubmitReceiptFlowController
import com.obletix.ciapp.redeem.view.RetailersController
import android.widget.EditText
import com.obletix.ciapp.start.startReceiptServer
import com.obletix.ciapp.start.until
import com.google.mlkit.common.sdkinternal.MLTaskExecutor
import device.CameraStandIn
import device.SurfaceViewStandIn
import device.TextureViewStandIn
import device.barcodeInView
import device.deviceCamera
import device.deviceGallery
import device.galleryPick
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import java.io.File
import com.velnemex.sdk.features.ReceiptSubmissionTest
import com.velnemex.sdk.features.scanner.activity.MultiScanActivity
import com.velnemex.sdk.features.scanner.fragment.OfferChoiceAlert
import com.velnemex.sdk.features.scanner.view.CrescendoView
import com.obletix.ciapp.start.tappable
import com.velnemex.sdk.features.submit.SubmissionResultSimpleActivity
import android.Manifest
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.After
import velnemex.server.ApiServer
import com.velnemex.sdk.R as SdkR
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Submitting a receipt from the Redeem tab: the flow hands the receipt SDK the user's
 * activated offers for the chosen retailer, and the receipt's picture and the offers chosen in the
 * SDK, without a barcode or by scanning their product's barcode, reach the receipt server; a
 * barcode of no activated offer gets the scan screen's answer; leaving the SDK closes
 * the flow; a signed-out user is asked to sign in first.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures decoded as on a device (and as in the start)
@Config(qualifiers = "w400dp-h1600dp", shadows = [CameraStandIn::class, TextureViewStandIn::class, SurfaceViewStandIn::class])
class SubmitReceiptJobsTest {
    @get:Rule
    val host = M2TestHost()
    private lateinit var receipts: ApiServer
    private lateinit var app: MainActivity

    @After
    fun stopReceiptServer() {
        if (::receipts.isInitialized) receipts.stop()
    }

    @Test
    fun aGalleryReceiptAndAnActivatedOfferPickedInTheReceiptSdkReachTheReceiptServer() = submitsAReceipt(::fromGallery) { scan ->
        chooseWithoutBarcode(scan, "Crunchy Oats")
        listOf(101)
    }

    @Test
    fun aReceiptTakenWithTheCameraReachesTheReceiptServer() = submitsAReceipt(::withCamera) { scan ->
        chooseWithoutBarcode(scan, "Crunchy Oats")
        listOf(101)
    }

    @Test
    fun theScannedBarcodesOfActivatedOffersProductsAddThoseOffers() = submitsAReceipt(::fromGallery, "offer-1", "offer-2") { scan ->
        scanBarcode(scan, "041000123450")
        // ML Kit logged the camera's frames on its worker thread, which still runs (a method its log calls, missing from
        // firebase-encoders-json 16.0.0, ended it; a frame's log posted to it half a minute on crashed the app)
        MLTaskExecutor.getInstance().scheduleCallable { true }.let { task -> until { task.isComplete } }
        // matched on the device: starting the submission fetched the activated offers' barcodes (upc/query)
        assertTrue(KoinContextHandler.get().get<OfferDao>().hasCompleteUpcData().blockingFirst())
        scan.await { scan.findViewById<View>(SdkR.id.multi_scan_submit_button)!!.takeIf { it.isShown } }
        // Sunny Juice's "Buy 2": its barcode held up twice, which the crescendo counts over the chosen offers' panel
        val crescendo = scan.findViewById<CrescendoView>(SdkR.id.multi_scan_crescendo_view)!!
        for (items in 1..2) scanBarcode(scan, "078000543216") { crescendo.isShown && crescendo.nbScanned == items }
        val done = scan.findViewById<View>(SdkR.id.crescendo_view_submit_button)!!
        assertTrue("the crescendo's submit lies under the chosen offers' panel", tappable(done))
        touch(done)
        // both chosen offers stay listed, the newest first
        assertEquals(listOf("Sunny Juice", "Crunchy Oats"), scan.await { chosenOffers(scan).takeIf { it.size == 2 } })
        listOf(101, 102)
    }.also {
        // the receipt server got one item of Crunchy Oats, two of Sunny Juice
        assertEquals(listOf(1, 2), receipts.submissions().single().getAsJsonArray("coupons").map { it.asJsonObject["items_count"].asInt })
    }

    @Test
    fun theRetailerSearchsUnlistedRetailerBoxSubmitsAReceiptForTheUnlistedStore() = submitsAReceipt(::fromGallery, store = "Unlisted Stores", open = {
        touch(app.await("search bar") { app.findViewById<View>(R.id.searchBarClickButton)?.takeIf { it.isShown } })
        val search = app.await("search") { app.screen as? RetailersSearchController }
        app.await("search field") { search.view?.let { shownViews<EditText>(it).firstOrNull() } }.setText("green")
        touch(app.awaitText(app.getString(R.string.unlistedRetailer_uploadReceipt_button)))
    }) { scan ->
        chooseWithoutBarcode(scan, "Crunchy Oats")
        listOf(101)
    }

    @Test
    fun aBarcodeOfNoActivatedOfferGetsTheScanScreensAnswer() {
        val scan = scanScreen(::fromGallery, "offer-1")
        scanBarcode(scan, "035000678904")

        val banner = scan.findViewById<TextView>(SdkR.id.multi_scan_error_banner_text_view)!!
        val bottom = scan.findViewById<View>(SdkR.id.multi_scan_bottom)!!
        // the banner slides up over the camera, above the screen's bottom panel
        scan.await { banner.takeIf { it.isShown && it.text.isNotEmpty() && it.bottom <= bottom.top } }
        assertEquals(scan.getString(SdkR.string.shm_submission_scan_fail_multi_unkown_offer), banner.text.toString())
        assertEquals(emptyList<String>(), chosenOffers(scan))
    }

    /** The colour of the receipt's picture: the camera's white page, or the one the user picks in the gallery. */
    private var pictureColour = Color.WHITE

    private fun fromGallery(interstitial: Activity): Activity {
        touch(interstitial.findViewById(SdkR.id.interstitial_with_gallery_receipt_button)!!)
        return ReceiptSubmissionTest.forwardedScreen(interstitial).also { gallery ->
            // the device's gallery answers the pick with the picture the user chooses there, an orange page
            val pick = shadowOf(gallery).nextStartedActivityForResult
            assertEquals(Intent.ACTION_PICK, pick.intent.action)
            pictureColour = Color.rgb(240, 140, 30)
            val picture = File(gallery.cacheDir, "receipt.png").apply {
                outputStream().use { Bitmap.createBitmap(60, 120, Bitmap.Config.ARGB_8888).apply { eraseColor(pictureColour) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            shadowOf(gallery).receiveResult(pick.intent, Activity.RESULT_OK, galleryPick(picture))
        }
    }

    private fun withCamera(interstitial: Activity): Activity {
        touch(interstitial.findViewById(SdkR.id.interstitial_with_camera_receipt_button)!!)
        return ReceiptSubmissionTest.forwardedScreen(interstitial).also { camera ->
            val shutter = camera.findViewById<View>(SdkR.id.camera_toolbar_take_picture_image_view)!!
            touch(camera.await { shutter.takeIf { it.isShown } })
        }
    }

    /** Redeem -> a store's submit receipt ([open]) -> the receipt's picture ([takePicture] from the interstitial) -> the scan screen, with [offers] activated. */
    private fun scanScreen(takePicture: (Activity) -> Activity, vararg offers: String, open: () -> Unit = ::cornerPharmacysSubmitReceipt): MultiScanActivity {
        // the receipt SDK's screens: the interstitial, the receipt's picture, then the scan screen
        val pictures = takePicture(interstitial(*offers, open = open))
        val send = pictures.findViewById<View>(SdkR.id.camera_toolbar_submit_image_button)!!
        touch(pictures.await { send.takeIf { it.isShown && it.isEnabled } })
        ReceiptSubmissionTest.returnResult(pictures)
        return ReceiptSubmissionTest.nextScreen(app) as MultiScanActivity
    }

    /** Redeem -> a store's submit receipt ([open]), with [offers] activated: the receipt SDK's first screen, its interstitial. */
    private fun interstitial(vararg offers: String, open: () -> Unit = ::cornerPharmacysSubmitReceipt): Activity {
        receipts = startReceiptServer(host.server)
        val koin = KoinContextHandler.get()
        koin.get<AccountRepository2>().signUp("lee@example.com", "secret12", "10001").blockingLast()
        val application = RuntimeEnvironment.getApplication()
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        deviceCamera()
        deviceGallery()
        app = startOnTab(R.id.navigation_redeem)
        // a user activates offers the app has loaded (an activation is stored on the stored offer), then submits
        val rebates = koin.get<RebatesService>()
        for (id in offers) app.await("offer $id stored") { rebates.getOffer(id).blockingFirst() as? ResourceState.Success }
        offers.forEach { rebates.activateOffer(it).blockingLast() }
        app.await("activated offers stored") { rebates.hasActivatedOffers().blockingFirst().takeIf { it } }
        open()

        return ReceiptSubmissionTest.nextScreen(app)
    }

    private fun cornerPharmacysSubmitReceipt() = touch(app.awaitViewBeside("Corner Pharmacy", R.id.submitReceiptButton))

    /** The scan screen reached, [choose] chooses offers and gives their campaign ids; its submit button sends them with the receipt of [store] -> upload -> result. */
    private fun submitsAReceipt(takePicture: (Activity) -> Activity, vararg offers: String = arrayOf("offer-1"), store: String = "Corner Pharmacy", open: () -> Unit = ::cornerPharmacysSubmitReceipt, choose: (MultiScanActivity) -> List<Int>) {
        val scan = scanScreen(takePicture, *offers, open = open)
        val events = CopyOnWriteArrayList<Event>()
        KoinContextHandler.get().get<ActivateOfferEvents>().register(object : EventListener {
            override fun onEvent(event: Event) { events += event }
        })
        val chosen = choose(scan)
        val submit = scan.findViewById<View>(SdkR.id.multi_scan_submit_button)!!
        assertEquals(scan.getString(SdkR.string.shm_submission_scan_submit_button), shownViews<TextView>(scan.await { submit.takeIf { it.isShown } }).single().text.toString())
        touch(submit)
        ReceiptSubmissionTest.returnResult(scan)
        val upload = ReceiptSubmissionTest.nextScreen(app)
        val result = ReceiptSubmissionTest.forwardedScreen(upload)
        assertEquals(SubmissionResultSimpleActivity::class.java, result.javaClass)
        // its button ends the SDK's screens and the app's receipt flow closes (the store takes no card)
        touch(result.findViewById<View>(SdkR.id.simple_submission_result_button)!!)
        ReceiptSubmissionTest.returnResult(result)
        app.await("the receipt flow closed") { app.screen.takeIf { it !is SubmitReceiptFlowController } }

        val submission = receipts.submissions().single()
        assertEquals(chosen, submission.getAsJsonArray("coupons").map { it.asJsonObject.getAsJsonObject("offer").get("id").asInt })
        // the receipt's picture uploaded is the one taken or picked (the history shows it)
        val uploaded = receipts.uploads().values.single().let { BitmapFactory.decodeByteArray(it, 0, it.size) }.run { getPixel(width / 2, height / 2) }
        for (shift in listOf(16, 8, 0)) assertEquals((pictureColour shr shift and 255).toFloat(), (uploaded shr shift and 255).toFloat(), 8f)
        // the Redeem screen hears of the completed submission: the store it was made at and the number of offers
        assertEquals(listOf(FlowEvent.SubmitReceiptCompleted(submission.get("given_chain_alias").asString, chosen.size)), events.filterIsInstance<FlowEvent.SubmitReceiptCompleted>())
        // the receipt is in the user's shopping history, at the store it was submitted for
        val m2 = host.server
        assertEquals(store, m2.receiptTransactions(m2.users.getValue("lee@example.com")).single()["displayName"])
    }

    /** The offer [title] chosen in the list of the activated offers without a barcode. */
    private fun chooseWithoutBarcode(scan: MultiScanActivity, title: String) {
        val withoutBarcode = scan.findViewById<View>(SdkR.id.scannerOffersNoBarcodeButton)!!
        touch(scan.await { withoutBarcode.takeIf { it.isShown } })
        val alert = scan.await { scan.supportFragmentManager.fragments.filterIsInstance<OfferChoiceAlert>().firstOrNull()?.takeIf { it.view?.isLaidOut == true } }
        // the choice spans the screen, as a dialog does (not the width of its close icon)
        assertEquals(scan.window.decorView.width, alert.requireDialog().window!!.decorView.width)
        val choices = alert.requireView().findViewById<ViewGroup>(SdkR.id.alert_list_choice_scroll_container)!!
        touch(scan.await { shownViews<TextView>(choices).firstOrNull { it.text.toString() == title } })
    }

    /** A product with the barcode [digits] held up to the scan screen's camera until the scanner has [read] it (by default: its mark shows). */
    private fun scanBarcode(scan: MultiScanActivity, digits: String, read: () -> Boolean = { scan.findViewById<View>(SdkR.id.scannerResultImageView)!!.isShown }) {
        barcodeInView = digits
        try {
            scan.await { read().takeIf { it } }
        } finally {
            barcodeInView = null
        }
    }

    /** The titles of the offers listed as chosen on the scan screen. */
    private fun chosenOffers(scan: MultiScanActivity) =
        shownViews<TextView>(scan.findViewById<View>(SdkR.id.multi_scan_barcode_scanned_list)!!).filter { it.id == SdkR.id.item_scanned_offer_title }.map { it.text.toString() }

    private fun <T : Any> Activity.await(find: () -> T?): T {
        var found: T? = null
        until { find().also { found = it } != null }
        return found!!
    }

    @Test
    fun leavingTheReceiptSdkClosesTheReceiptFlow() {
        val interstitial = interstitial("offer-1")
        interstitial.onBackPressed()
        ReceiptSubmissionTest.returnResult(interstitial)

        app.await("the receipt flow closed") { app.screen as? RetailersController }
    }

    @Test
    fun leavingTheGalleryWithoutAPictureClosesTheReceiptFlow() {
        val interstitial = interstitial("offer-1")
        touch(interstitial.findViewById(SdkR.id.interstitial_with_gallery_receipt_button)!!)
        val gallery = ReceiptSubmissionTest.forwardedScreen(interstitial)
        // the user backs out of the device's gallery without picking a picture
        shadowOf(gallery).receiveResult(shadowOf(gallery).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        ReceiptSubmissionTest.returnResult(gallery)

        app.await("the receipt flow closed") { app.screen as? RetailersController }
    }

    @Test
    fun aSignedOutUserIsAskedToSignInFirst() {
        val app = startOnTab(R.id.navigation_redeem)
        touch(app.awaitViewBeside("Corner Pharmacy", R.id.submitReceiptButton))

        app.await("sign-in sheet") { findIn(app.screen) { it is SubmitReceiptNotSignedInController } }
    }
}
