/*
 * Shows a loading or success indicator over a given button and blocks touches while it is visible.
 * On creation it copies the button's background onto a dummy button and the button's text colours
 * onto the status icon. It then re-aligns the dummy over the real button on every layout of the
 * button's root view, so the overlay follows the button's position and size. Setting state
 * switches between an endlessly rotating spinner and an animated change to the success icon. On
 * detach the spinner is cancelled and the layout subscription is disposed.
 */
package com.obletix.ciapp.ui.atoms

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.obletix.ciapp.R
import com.obletix.ciapp.databinding.UiViewProgressBinding
import app.ui.text.animateImageResource
import com.google.android.material.button.MaterialButton

import com.jakewharton.rxbinding4.view.layoutChanges
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo

@SuppressLint("ViewConstructor")
class ProgressView(
    context: Context,
    button: MaterialButton,
    initState: State
) : FrameLayout(context) {

    private val binding: UiViewProgressBinding
    private var spinnerAnimator: ObjectAnimator? = null
    private val disposables = CompositeDisposable()

    /**
     * The initializer writes the backing field without running the setter, so nothing is shown
     * until init assigns initState.
     */
    var state: State = State.LOADING
        set(value) {
            field = value

            when (value) {
                State.LOADING -> {
                    binding.statusIcon.setImageResource(R.drawable.ic_button_loading)

                    // Any earlier spinner is cancelled first, so repeated LOADING assignments
                    // never leave two animators rotating the same icon.
                    spinnerAnimator?.cancel()
                    val animator = ObjectAnimator.ofFloat(binding.statusIcon, "rotation", 0f, 360f)
                    spinnerAnimator = animator

                    animator.repeatMode = ValueAnimator.RESTART
                    spinnerAnimator?.repeatCount = ValueAnimator.INFINITE
                    spinnerAnimator?.interpolator = LinearInterpolator()
                    // One full 360-degree turn every 500 ms, with a linear interpolator and
                    // RESTART, gives a steady 720 degrees per second.
                    spinnerAnimator?.duration = 500
                    spinnerAnimator?.start()
                }

                State.SUCCESS -> {
                    binding.statusIcon.animateImageResource(
                        imageRes = R.drawable.ic_button_succeed,
                        duration = 250
                    )

                    spinnerAnimator?.cancel()
                    // Resetting rotation keeps the success icon upright, since the cancelled
                    // spinner can stop at any angle.
                    binding.statusIcon.rotation = 0f
                }
            }
        }

    init {
        binding = UiViewProgressBinding.inflate(LayoutInflater.from(context), this, true)
        binding.dummyButton.background = button.background

        binding.statusIcon.imageTintList = button.textColors

        button.rootView.layoutChanges().subscribe { button.alignDummyButton(binding) }.addTo(disposables)

        // This must run after binding is inflated, because the state setter uses
        // binding.statusIcon.
        state = initState
    }

    /**
     * Claiming every touch here and in onTouchEvent stops children, and views underneath such as
     * the covered button, from reacting while the overlay is shown.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return true
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Restarts the spinner after a detach cancelled it, but only while the state is still
        // LOADING.
        if (state == State.LOADING && spinnerAnimator?.isStarted == false) {
            spinnerAnimator?.start()
        }
    }

    override fun onDetachedFromWindow() {
        spinnerAnimator?.cancel()
        disposables.dispose()
        super.onDetachedFromWindow()
    }

    /**
     * Inside this extension, width and height resolve to the button's size. Both rectangles are
     * mapped into the root view's coordinates, so their difference is the button's offset inside
     * this overlay. For example, a button top of 300 and an overlay top of 100 give a top margin
     * of 200.
     */
    private fun MaterialButton.alignDummyButton(binding: UiViewProgressBinding) {
        val buttonDrawingRect = Rect()
        getDrawingRect(buttonDrawingRect)
        (rootView as ViewGroup).offsetDescendantRectToMyCoords(
            this,
            buttonDrawingRect
        )

        val currentDrawingRect = Rect()
        this@ProgressView.getDrawingRect(currentDrawingRect)
        (rootView as ViewGroup).offsetDescendantRectToMyCoords(
            this@ProgressView,
            currentDrawingRect
        )

        val top = buttonDrawingRect.top - currentDrawingRect.top
        val start = buttonDrawingRect.left - currentDrawingRect.left

        // Don't make further layout changes if view is in right position
        if (((binding.dummyButton.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) == top
            && ((binding.dummyButton.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0) == start
            && binding.dummyButton.layoutParams?.width == width
            && binding.dummyButton.layoutParams?.height == height
        ) {
            return
        }

        // Assigning layoutParams requests a new layout, which fires layoutChanges again. The
        // equality check above is what ends that cycle once the dummy is in place.
        val layoutParams = ConstraintLayout.LayoutParams(
            width,
            height
        ).apply {
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            topMargin = top
            leftMargin = start
        }
        binding.dummyButton.layoutParams = layoutParams
    }

    enum class State {
        LOADING,
        SUCCESS,
    }

}
