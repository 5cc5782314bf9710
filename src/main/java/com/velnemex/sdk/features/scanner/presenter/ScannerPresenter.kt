/*
 * Turns barcodes detected by a camera workflow into scan results. A LiveData observer feeds an Rx
 * stream that filters on scanEnabled, throttles, normalises the format and passes the value to the
 * subclass's verifyBarcode. Results go to the view with a vibration, then after a delay into
 * mScanResultSubject. scanEnabled is shared state: it must be true for detections to pass, it is
 * cleared when one passes, and it is reset here only when no result comes out.
 */
package com.velnemex.sdk.features.scanner.presenter

import com.velnemex.sdk.core.model.scan.ScanResult
import com.velnemex.sdk.core.model.scan.ScanResultState
import com.velnemex.sdk.features.BasePresenter
import com.velnemex.sdk.features.scanner.camera.WorkflowModel
import com.velnemex.sdk.features.scanner.model.BarcodeFormat
import com.velnemex.sdk.features.scanner.presenter.iview.IScannerView
import com.velnemex.sdk.helpers.BarcodeHelper
import com.velnemex.sdk.helpers.VibrationHelper

import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import androidx.fragment.app.FragmentActivity

import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import androidx.lifecycle.Observer

import com.google.mlkit.vision.barcode.Barcode

abstract class ScannerPresenter<S: ScanResult>(view: IScannerView) : BasePresenter<IScannerView>(view) {
    companion object {
        /**
         * Seconds for throttleFirst; the two constants below are milliseconds.
         */
        const val THROTTLE_BETWEEN_SCAN = 3L
        const val DELAY_BEFORE_RESULT_SENDING = 500L
        const val SCAN_VIBRATION_DURATION = 50L
    }

    /**
     * Receives every result that reaches the end of the stream built by onStartScan, but only
     * while that returned Observable is subscribed.
     */
    val mScanResultSubject: PublishSubject<S> = PublishSubject.create()

    /**
     * Starts false, so no detection passes the filter until a caller sets it to true.
     */
    var scanEnabled = false
    /**
     * Null accepts any known format; otherwise the mapped format must be in this list.
     */
    var supportedBarcodeList: List<BarcodeFormat>? = null

    /**
     * Nothing is observed until the returned Observable is subscribed, and disposing it removes
     * the LiveData observer.
     */
    fun onStartScan(workflowModel: WorkflowModel, activity: FragmentActivity): Observable<S> {

        val observable = ObservableOnSubscribe<Barcode> { detectionHintObservable ->
            val barcodeObserver = Observer<Barcode> {
                // Set on every emission, including barcodes with no raw value, which are then
                // dropped.
                workflowModel.workflowState.setValue(WorkflowModel.WorkflowState.DETECTING)
                if (it?.rawValue != null) detectionHintObservable.onNext(it)
            }
            // LiveData.observe must run on the main thread, which is why the chain uses
            // subscribeOn and unsubscribeOn with the main scheduler.
            workflowModel.detectedBarcode.observe(activity, barcodeObserver)
            detectionHintObservable.setCancellable { workflowModel.detectedBarcode.removeObserver(barcodeObserver) }
        }

        return Observable.create(observable)
                .subscribeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .filter(Predicate<Barcode> { scanEnabled })
                .throttleFirst(THROTTLE_BETWEEN_SCAN, TimeUnit.SECONDS)
                .doOnNext(Consumer<Barcode> { scanEnabled = false })
                .flatMap(Function<Barcode, Observable<S>> { detectionHints ->
                    val rawBarcodeFormat = detectionHints.format
                    // Codes of zero or above 4096 are passed on as -1; for example, 8192 becomes
                    // -1, while 32 is passed unchanged.
                    val barcodeFormat = BarcodeFormat.fromMLKitBarcodeFormat(if (rawBarcodeFormat > 4096 || rawBarcodeFormat == 0) {
                        -1
                    } else {
                        rawBarcodeFormat
                    })
                    val barcodeValue = detectionHints.rawValue
                    // A value is kept only if it is non-null, its format is not UNKNOWN and
                    // supportedBarcodeList allows it.
                    val verifiedBarcode = if (barcodeValue != null && (barcodeFormat != BarcodeFormat.UNKNOWN) &&
                            (supportedBarcodeList == null || supportedBarcodeList?.contains(barcodeFormat) == true)) {
                        barcodeValue//Both barcodes formats and ID are known, we can proceed
                    } else {
                        null
                    }
                    if (verifiedBarcode != null) {
                        // UPC_E codes are reported as UPC_A, with the digits expanded to match.
                        val finalBarcodeFormat = if (barcodeFormat == BarcodeFormat.UPC_E) {
                            BarcodeFormat.UPC_A
                        } else {
                            barcodeFormat
                        }
                        val finalBarcode = if (barcodeFormat == BarcodeFormat.UPC_E) {
                            BarcodeHelper.expandUPCEToUPCA(verifiedBarcode)
                        } else {
                            verifiedBarcode
                        }
                        // If the expansion returns null, or verifyBarcode returns null, control
                        // falls through and scanning is re-enabled.
                        if (finalBarcode != null) {
                            val scanResult = verifyBarcode(finalBarcode, finalBarcodeFormat)
                            if (scanResult != null) {
                                // On this path scanEnabled stays false, so later detections are
                                // filtered out until it is set again.
                                return@Function scanResult
                            }
                        }
                    }
                    scanEnabled = true
                    return@Function Observable.empty<S>()
                }, false, Int.MAX_VALUE)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(Consumer<S> {
                    // Runs on the main thread so the view can update, and the vibration fires for
                    // failed results as well as successful ones.
                    mView.onScanResult(it.scanResultState == ScanResultState.SUCCESS)
                    VibrationHelper.sendVibration(SCAN_VIBRATION_DURATION)
                })
                .observeOn(Schedulers.io())
                .delay(DELAY_BEFORE_RESULT_SENDING, TimeUnit.MILLISECONDS)
                .doOnNext(Consumer<S> {
                    // Reached only after the 500 ms delay on the io scheduler.
                    mScanResultSubject.onNext(it)
                })
    }

    /**
     * Returning null treats the barcode as rejected and re-enables scanning; a returned Observable
     * is merged into the stream.
     */
    abstract fun verifyBarcode(barcode: String, barcodeFormat: BarcodeFormat): Observable<S>?
}
