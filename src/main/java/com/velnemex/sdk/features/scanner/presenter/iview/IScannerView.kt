/*
 * Callback the scanner presenter uses to report each scan outcome.
 */
package com.velnemex.sdk.features.scanner.presenter.iview

import com.velnemex.sdk.features.BasePresenter

interface IScannerView : BasePresenter.IView {
    fun onScanResult(isSuccess: Boolean)
}
