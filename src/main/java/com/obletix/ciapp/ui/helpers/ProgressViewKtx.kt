package com.obletix.ciapp.ui.helpers

import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.text.animateAlpha
import app.result.Resource
import com.obletix.ciapp.ui.atoms.ProgressView
import com.google.android.material.button.MaterialButton
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import java.lang.ref.WeakReference

/**
 * Guards progressViewRef, so at most one progress view is tracked across all layouts at a time.
 */
private val lock = Any()
/**
 * Held weakly so a detached view can be collected; a cleared reference counts as no view.
 */
private var progressViewRef: WeakReference<ProgressView>? = null

fun ConstraintLayout.showProgressView(
    button: MaterialButton,
    state: ProgressView.State
) = synchronized(lock) {
  val reference = progressViewRef
  if (reference != null) {
    val progressView = reference.get()
    // A live view only has its state updated, and no second view is added, even when called on
    // another layout.
    if (progressView != null) {
      progressView.state = state
      return@synchronized
    } else {
      // The referent was collected, so the stale reference is dropped and a new view is created.
      progressViewRef?.clear()
      progressViewRef = null
    }
  }
  val context = this.context!!
  val progressView = ProgressView(context, button, state)
  progressViewRef = WeakReference(progressView)
  // The view starts fully transparent and fades in over 250 ms after being added.
  progressView.alpha = .0f
  addView(
      progressView,
      ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
  progressView.animateAlpha(1f, duration = 250L)
}

fun ConstraintLayout.hideProgressView(animated: Boolean) = synchronized(lock) {
  // With no tracked or live view, hiding does nothing.
  val reference = progressViewRef ?: return@synchronized
  val progressView = reference.get() ?: return@synchronized
  // The reference is dropped at once, so a later show creates a fresh view while this one fades.
  reference.clear()
  progressViewRef = null
  // A zero duration still runs endAction, so removal happens on both paths.
  progressView.animateAlpha(
      0f,
      duration = if (animated) {
        250L
      } else {
        0L
      },
      endAction = {
        (progressView.parent as? ViewGroup)?.removeView(progressView)
      })
}

/**
 * Updates progress state, some progress view exists.
 * If progress state [ProgressState.HIDDEN] - hides view with animation
 * If exists not hidden progress - updates animation
 */
internal fun ConstraintLayout.updateProgressState(
    button: MaterialButton,
    state: ProgressState
) = when (state) {
  // HIDDEN always fades out, while LOADING and SUCCESS reuse the current view when one exists.
  ProgressState.HIDDEN -> hideProgressView(animated = true)
  ProgressState.LOADING -> showProgressView(button, ProgressView.State.LOADING)
  ProgressState.SUCCESS -> showProgressView(button, ProgressView.State.SUCCESS)
}

/**
 * Observes resource from the other stream and
 * returns another one as output. Progress state
 * returned in map operation, programmer
 * should "manually" observe returned stream
 */
fun Observable<Resource>.progressState(): Flowable<ProgressState> = this
    .map(ProgressStateMapper)
    .startWithItem(ProgressState.HIDDEN)
    .toFlowable(BackpressureStrategy.LATEST)

/**
 * Observes resource from the other stream and
 * returns another one as output. Programmer should pass
 * error state calculation in [body] to process real throwable
 * error
 */
fun Observable<Resource>.progressStateMapError(body: (Throwable) -> ProgressState): Flowable<ProgressState> =
    this
        .map { resource ->
          when (resource) {
            is Resource.Loading -> ProgressState.LOADING
            is Resource.Success -> ProgressState.SUCCESS
            is Resource.Error -> body(resource.throwable)
          }
        }
        .startWithItem(ProgressState.HIDDEN)
        .toFlowable(BackpressureStrategy.LATEST)
