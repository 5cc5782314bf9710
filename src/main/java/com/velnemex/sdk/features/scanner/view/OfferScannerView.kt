/*
 * Extends ScannerView for offer scanning. Its configuration calls write straight into the
 * presenter held by the base class, and each scan outcome is shown as a success or error icon.
 * strictMode and tolerantMode both set the same presenter field, so whichever ran last decides
 * whether barcodes are matched against one offer.
 */
package com.velnemex.sdk.features.scanner.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.velnemex.sdk.R
import com.velnemex.sdk.core.model.scan.OfferScanResult
import com.velnemex.sdk.core.model.sharedentities.ShmOffer
import com.velnemex.sdk.features.scanner.presenter.OfferScannerPresenter

/** A scanner that looks up the offers of each barcode it reads. */
abstract class OfferScannerView : ScannerView<OfferScanResult, OfferScannerPresenter> {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    abstract val inSubmission: Boolean

    /** Only barcodes of this offer are accepted. */
    fun strictMode(offer: ShmOffer) {
        presenter.inputOffer = offer
    }

    /** Barcodes of any offer are accepted. */
    fun tolerantMode() {
        presenter.inputOffer = null
    }

    fun setMultiSubmit(multiSubmit: Boolean) {
        presenter.inMultiSubmit = multiSubmit
    }

    override fun onScanResult(isSuccess: Boolean) {
        // The safe call means a layout without scannerResultImageView shows nothing and raises no
        // error; once shown, the icon is not hidden again here.
        findViewById<ImageView>(R.id.scannerResultImageView)?.apply {
            setImageResource(if (isSuccess) R.drawable.check_success_icon else R.drawable.cross_error_icon)
            visibility = View.VISIBLE
        }
    }
}
