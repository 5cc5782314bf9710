/*
 * Scanner view for multi-submit offers that inflates its own layout and lets callers show or hide
 * the no-barcode button, moving the scanner sight to fit. When the button is visible, the sight is
 * pinned to the top with a smaller bottom padding; otherwise it is centred with even padding.
 */
package com.velnemex.sdk.features.scanner.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.velnemex.sdk.R
import com.velnemex.sdk.features.scanner.presenter.OfferScannerPresenter

import androidx.constraintlayout.widget.ConstraintSet

internal class MultiSubmitScannerView : OfferScannerView {
    companion object {
        /**
         * Vertical bias values for the sight: 0.5 centres it, and 0 pins it to the top.
         */
        const val SCANNER_SIGHT_BIAS_WITHOUT_BARCODE_BUTTON = 0.5f
        const val SCANNER_SIGHT_BIAS_WITH_BARCODE_BUTTON = 0f
    }

    override val inSubmission: Boolean = true
    override val presenter: OfferScannerPresenter = OfferScannerPresenter(this, true)

    constructor(context: Context) : super(context) {
        // Each constructor inflates the same layout into this view after the superclass
        // constructor runs.
        View.inflate(context, R.layout.view_multisubmit_scanner, this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(context, R.layout.view_multisubmit_scanner, this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.view_multisubmit_scanner, this)
    }

    fun setOffersWithoutBarcodeButtonVisibility(visibility: Int) {
        findViewById<View>(R.id.scannerOffersNoBarcodeButton).visibility = visibility
        val verticalPaddingBig = resources.getDimensionPixelSize(R.dimen.shm_scanner_padding_big)
        val verticalPaddingSmall = resources.getDimensionPixelSize(R.dimen.shm_scanner_padding_small)
        val biasWithScanner: Float
        if (visibility == View.VISIBLE) {
            findViewById<View>(R.id.scannerSightImageView).setPadding(0, verticalPaddingBig, 0, verticalPaddingSmall)
            // Shifts the result image down by half the padding difference, with integer division
            // done before conversion; for example, 33 and 16 px give 8f.
            findViewById<View>(R.id.scannerResultImageView).translationY = ((verticalPaddingBig - verticalPaddingSmall) / 2).toFloat()
            biasWithScanner = SCANNER_SIGHT_BIAS_WITH_BARCODE_BUTTON
        } else {
            findViewById<View>(R.id.scannerSightImageView).setPadding(0, verticalPaddingBig, 0, verticalPaddingBig)
            findViewById<View>(R.id.scannerResultImageView).translationY = 0f
            biasWithScanner = SCANNER_SIGHT_BIAS_WITHOUT_BARCODE_BUTTON
        }
        // Copies the current constraints, changes only the sight's bias and applies them back to
        // this layout.
        with(ConstraintSet()) {
            clone(this@MultiSubmitScannerView)
            setVerticalBias(R.id.scannerSightImageView, biasWithScanner)
            applyTo(this@MultiSubmitScannerView)
        }
        setConstraintSet(null)
    }
}
