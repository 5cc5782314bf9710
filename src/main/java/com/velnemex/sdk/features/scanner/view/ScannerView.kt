/*
 * A ConstraintLayout base view that shows a camera preview under a fade overlay and drives
 * scanning through a WorkflowModel scoped to the host activity and a typed presenter. start()
 * finds the child views, builds a CameraSource on the graphic overlay, then watches workflow
 * states: detecting, detected and confirming start the preview, while searching and searched stop
 * it. Finally it hands the model to the presenter and returns the presenter's observable. The
 * lifecycle callbacks run once the host registers this view as an observer; they restart detection
 * on resume, freeze the preview on pause and release the camera on destroy.
 */
package com.velnemex.sdk.features.scanner.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelProvider
import com.velnemex.sdk.R
import com.velnemex.sdk.core.model.scan.ScanResult
import com.velnemex.sdk.features.commons.AnimatorListener
import com.velnemex.sdk.features.scanner.camera.BarcodeProcessor
import com.velnemex.sdk.features.scanner.camera.CameraSource
import com.velnemex.sdk.features.scanner.camera.CameraSourcePreview
import com.velnemex.sdk.features.scanner.camera.GraphicOverlay
import com.velnemex.sdk.features.scanner.camera.WorkflowModel
import com.velnemex.sdk.features.scanner.model.BarcodeFormat
import com.velnemex.sdk.features.scanner.presenter.ScannerPresenter
import com.velnemex.sdk.features.scanner.presenter.iview.IScannerView
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.io.IOException
import kotlin.math.abs

abstract class ScannerView<S : ScanResult, P : ScannerPresenter<S>> : ConstraintLayout, LifecycleObserver, IScannerView {

    companion object {
        /**
         * Durations in milliseconds for a full alpha distance of 1; fadeCamera scales them by the
         * distance it actually covers.
         */
        private const val OPACITY_FADE_IN_FULL_DURATION = 400f
        private const val OPACITY_FADE_OUT_FULL_DURATION = 4000f
        /**
         * Alpha of the fade view over the preview: 0 leaves the camera fully visible, 0.5 half
         * covers it.
         */
        private const val CAMERA_OPACITY_ENABLED = 0.0f
        private const val CAMERA_OPACITY_DISABLED = 0.5f
    }

    private var preview: CameraSourcePreview? = null
    private var graphicOverlay: GraphicOverlay? = null
    private var fadeView: View? = null
    private var cameraSource: CameraSource? = null
    private var workflowModel: WorkflowModel? = null
    /**
     * The last state acted on, used to drop repeated emissions; resume and pause reset it to
     * NOT_STARTED so the next state is handled even if it equals the last one.
     */
    private var currentWorkflowState: WorkflowModel.WorkflowState? = null

    private var cameraOpacityFadeAnimator: ValueAnimator? = null

    /**
     * Set only after setUpWorkflowModel has obtained the model; the lifecycle callbacks touch the
     * camera only when it is true.
     */
    private var started = false

    /**
     * Replaces any running fade with one from the fade view's current alpha; it does nothing until
     * start() has found the fade view.
     */
    private fun fadeCamera(targetOpacity: Float, delay: Long = 0L) {
        fadeView?.let { fade ->
            cameraOpacityFadeAnimator?.cancel()
            // Exact float comparison, so only the disabled constant picks the short duration and
            // any other target gets the long one.
            val animationDuration = if (targetOpacity == CAMERA_OPACITY_DISABLED) OPACITY_FADE_IN_FULL_DURATION else OPACITY_FADE_OUT_FULL_DURATION
            // Duration scales with the remaining opacity distance
            val animationDelta = abs(targetOpacity - fade.alpha)
            // Example: alpha 0.5 to enabled 0.0 gives 4000 * 0.5 = 2000 ms; alpha 0.2 to disabled
            // 0.5 gives 400 * 0.3 = 120 ms.
            val duration = (animationDuration * animationDelta).toLong()
            val animator = ValueAnimator.ofFloat(fade.alpha, targetOpacity)
            animator.duration = duration
            animator.addUpdateListener {
                fade.alpha = it.animatedValue as Float
            }
            // When fading to enabled, the listener detaches itself if this animator is cancelled,
            // for example by a later fadeCamera call.
            if (targetOpacity == CAMERA_OPACITY_ENABLED) {
                animator.addListener(object : AnimatorListener() {
                    override fun onAnimationCancel(animation: Animator?) {
                        animator.removeListener(this)
                    }
                })
            }
            animator.startDelay = delay
            cameraOpacityFadeAnimator = animator
            animator.start()
        }
    }

    /**
     * Needs a FragmentActivity context; otherwise it returns an error observable and started stays
     * false, so the lifecycle callbacks leave the camera alone.
     */
    private fun setUpWorkflowModel(): Observable<S> {
        (context as? FragmentActivity)?.let { activity ->
            workflowModel = ViewModelProvider(activity, activity.defaultViewModelProviderFactory).get(WorkflowModel::class.java).also { model ->
                model.workflowState.observe(activity, Observer { workflowState ->
                    if (workflowState == null || workflowState == currentWorkflowState) {
                        return@Observer
                    }
                    currentWorkflowState = workflowState
                    when (workflowState) {
                        WorkflowModel.WorkflowState.DETECTING,
                        WorkflowModel.WorkflowState.DETECTED,
                        WorkflowModel.WorkflowState.CONFIRMING -> {
                            startCameraPreview()
                        }

                        WorkflowModel.WorkflowState.SEARCHING,
                        WorkflowModel.WorkflowState.SEARCHED -> {
                            stopCameraPreview()
                        }
                        else -> {
                            //Other status is not handled
                        }
                    }
                })
                started = true
            }
            return presenter.onStartScan(workflowModel!!, activity)
        }
        return Observable.error(RuntimeException("The view is not used in a FragmentActivity"))
    }

    @Suppress("unused")
    constructor(context: Context) : super(context)

    @Suppress("unused")
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    @Suppress("unused")
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    protected abstract val presenter: P

    @Suppress("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun resumeScanning() {
        // The camera is marked frozen and the state reset so that the DETECTING emission is not
        // dropped as a duplicate, and startCameraPreview sees the camera as not live and starts it
        // again with a fresh BarcodeProcessor.
        if (started) {
            workflowModel?.markCameraFrozen()
            currentWorkflowState = WorkflowModel.WorkflowState.NOT_STARTED
            cameraSource?.setFrameProcessor(BarcodeProcessor(workflowModel!!))
            workflowModel?.setWorkflowState(WorkflowModel.WorkflowState.DETECTING)
        }
        presenter.onViewResumed()
    }

    @Suppress("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun pauseScanning() {
        if (started) {
            currentWorkflowState = WorkflowModel.WorkflowState.NOT_STARTED
            stopCameraPreview()
        }
        presenter.onViewPaused()
    }

    @Suppress("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun stopScanning() {
        if (started) {
            // After this, startCameraPreview returns early because the source is null.
            cameraSource?.release()
            cameraSource = null
        }
        presenter.onViewDestroyed()
    }

    /**
     * Listeners are removed before cancel so cancel callbacks, such as the one added in
     * fadeCamera, do not run.
     */
    open fun cancelAllAnimations() {
        cameraOpacityFadeAnimator?.apply {
            removeAllListeners()
            cancel()
        }
        cameraOpacityFadeAnimator = null
    }

    private fun startCameraPreview() {
        // Returns quietly until start() has created both the model and the source.
        if (workflowModel == null || cameraSource == null) {
            return
        }
        val model = workflowModel!!
        val source = cameraSource!!
        // The live flag prevents a second start. An IOException releases and clears the source, so
        // later calls return early.
        if (!model.isCameraLive) {
            try {
                model.markCameraLive()
                preview?.start(source)
            } catch (e: IOException) {
                Log.e("panda", "Failed to start camera preview!", e)
                source.release()
                cameraSource = null
            }
        }
    }

    private fun stopCameraPreview() {
        // Does nothing when the preview is not live, so repeated stop states and pauses are
        // harmless.
        val model = workflowModel ?: return
        if (model.isCameraLive) {
            model.markCameraFrozen()
            preview?.stop()
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        presenter.scanEnabled = enabled
        fadeCamera(if (enabled) CAMERA_OPACITY_ENABLED else CAMERA_OPACITY_DISABLED)
    }

    fun setSupportedBarcodeList(supportedBarcodeList: List<BarcodeFormat>) {
        presenter.supportedBarcodeList = supportedBarcodeList
    }

    /**
     * Returns the presenter's subject itself, separate from the observable returned by start().
     */
    fun observeCurrentResults(): PublishSubject<S> {
        return presenter.mScanResultSubject
    }

    /**
     * Call after the layout holding scannerPreview, scannerFadeView and scannerGraphicOverlay is
     * inflated into this view, since the children are looked up here.
     */
    fun start(): Observable<S> {
        preview = findViewById(R.id.scannerPreview)
        fadeView = findViewById(R.id.scannerFadeView)
        graphicOverlay = findViewById<GraphicOverlay>(R.id.scannerGraphicOverlay).apply {
            cameraSource = CameraSource(this)
        }
        return setUpWorkflowModel()
    }
}
