/*
 * Runs ML Kit barcode scanning on camera frames and reports the outcome to a WorkflowModel.
 * detectInImage passes each image to the scanner. onSuccess uses results only while the camera is
 * live and picks the first barcode whose box covers the overlay centre. It then clears the
 * overlay, sets the state to DETECTING or DETECTED with that barcode, and redraws. stop closes the
 * scanner.
 */
package com.velnemex.sdk.features.scanner.camera

import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.barcode.Barcode
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage
import java.io.IOException

/** Detects barcodes in camera frames.  */
class BarcodeProcessor(private val workflowModel: WorkflowModel) :
    FrameProcessorBase<List<Barcode>>() {

    private val detector: BarcodeScanner = BarcodeScanning.getClient()

    override fun stop() {
        try {
            detector.close()
        } catch (e: IOException) {
            Log.e(TAG, "Failed to close barcode detector!", e)
        }

    }

    override fun detectInImage(image: InputImage): Task<List<Barcode>> {
        return detector.process(image)
    }

    override fun onSuccess(
            image: InputImage,
            results: List<Barcode>,
            graphicOverlay: GraphicOverlay
    ) {
        // Results that arrive after the camera stops are dropped, so the state and overlay stay as
        // they are.
        if (!workflowModel.isCameraLive) {
            return
        }

        // Picks the barcode, if exists, that covers the center of graphic overlay.
        val barcodeInCenter = results.firstOrNull { barcode ->
            val boundingBox = barcode.boundingBox
            // A barcode without a bounding box can never be chosen.
            boundingBox?.let {
                val box = graphicOverlay.translateRect(it)
                box.contains(graphicOverlay.width / 2f, graphicOverlay.height / 2f)
            } ?: false
        }

        // The overlay is cleared on every live result, whether or not a barcode matched.
        graphicOverlay.clear()

        if (barcodeInCenter == null) {
            workflowModel.setWorkflowState(WorkflowModel.WorkflowState.DETECTING)
        } else {
            workflowModel.setWorkflowState(WorkflowModel.WorkflowState.DETECTED)
            workflowModel.detectedBarcode.value = barcodeInCenter
        }

        graphicOverlay.invalidate()
    }

    override fun onFailure(e: Exception) {
        // Failures are only logged, and the workflow state is left unchanged.
        Log.e(TAG, "Barcode detection failed!", e)
    }

    companion object {

        const val TAG = "BarcodeProcessor"
    }
}
