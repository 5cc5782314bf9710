/*
 * A scanner view that inflates the offer scanner layout into itself during construction and uses
 * an OfferScannerPresenter built with itself and false. It reports inSubmission as false, and the
 * presenter is created before the init block runs.
 */
package com.velnemex.sdk.features.scanner.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.velnemex.sdk.R
import com.velnemex.sdk.features.scanner.presenter.OfferScannerPresenter

class VerifyScannerView : OfferScannerView {

    @Suppress("unused")
    constructor(context: Context) : super(context)

    @Suppress("unused")
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    @Suppress("unused")
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override val inSubmission: Boolean = false

    override val presenter: OfferScannerPresenter = OfferScannerPresenter(this, false)

    init {
        View.inflate(context, R.layout.view_offer_scanner, this)
    }
}
