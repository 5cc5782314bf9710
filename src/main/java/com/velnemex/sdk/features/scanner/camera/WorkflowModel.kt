/*
 * Holds the scanner's workflow step and last detected barcode as LiveData for observers, plus a
 * camera-live flag that only markCameraLive and markCameraFrozen can change.
 */
package com.velnemex.sdk.features.scanner.camera

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.mlkit.vision.barcode.Barcode

/** State of the barcode scanning workflow, shared by the scanner view and its presenter. */
class WorkflowModel : ViewModel() {

    enum class WorkflowState { NOT_STARTED, DETECTING, DETECTED, CONFIRMING, SEARCHING, SEARCHED }

    val workflowState = MutableLiveData<WorkflowState>()
    val detectedBarcode = MutableLiveData<Barcode>()

    var isCameraLive = false
        private set

    fun markCameraLive() {
        isCameraLive = true
    }

    fun markCameraFrozen() {
        isCameraLive = false
    }

    fun setWorkflowState(state: WorkflowState) {
        // LiveData's value setter must run on the main thread, and observers receive the new state
        // at once.
        workflowState.value = state
    }
}
