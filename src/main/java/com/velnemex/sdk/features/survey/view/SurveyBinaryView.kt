/*
 * Shows a thumbs-up and a thumbs-down image side by side, both tinted from one colour state list,
 * and turns the first tap on either into a single answer. Clicks on each image are mapped to its
 * Choice, and the two streams are merged. observeChoice succeeds with whichever image is tapped
 * first and then stops listening. Click listeners are attached only when something subscribes, so
 * taps made before that are not seen.
 */
package com.velnemex.sdk.features.survey.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import com.jakewharton.rxbinding2.view.RxView
import com.velnemex.sdk.R
import io.reactivex.Observable
import io.reactivex.Single

@SuppressLint("ViewConstructor")
class SurveyBinaryView(context: Context) : LinearLayout(context) {

    enum class Choice {
        POSITIVE,
        NEGATIVE
    }

    val observeChoice: Single<Choice>

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_HORIZONTAL
        val colorStateList = resources.getColorStateList(R.color.shm_survey_binary_selector, null)
        val imageSize = resources.getDimensionPixelSize(R.dimen.shm_survey_binary_image_size)

        val positiveChoice = ImageView(context).apply {
            layoutParams = LayoutParams(imageSize, imageSize).also {
                // Only the thumbs-up image gets an end-side margin, and this margin is the whole
                // gap between the two images.
                it.setMargins(
                    0, 0,
                    resources.getDimensionPixelSize(R.dimen.shm_survey_binary_spacing), 0
                )
            }
            setImageResource(R.drawable.ic_thumb_up)
            drawable.setTintList(colorStateList)
            isClickable = true
            addView(this)
        }.let { view ->
            RxView.clicks(view).map { Choice.POSITIVE }
        }

        val negativeChoice = ImageView(context).apply {
            layoutParams = LayoutParams(imageSize, imageSize)
            setImageResource(R.drawable.ic_thumb_down)
            drawable.setTintList(colorStateList)
            isClickable = true
            addView(this)
        }.let { view ->
            RxView.clicks(view).map { Choice.NEGATIVE }
        }

        // firstOrError ends the merged stream after one tap, so a later tap on either image is not
        // reported.
        observeChoice = Observable.merge(positiveChoice, negativeChoice).firstOrError()
    }

}
