/*
 * Draws one star image per point of maxRating, showing the on drawable for the first rating stars
 * and the off drawable for the rest. Changing maxRating, starWidth or starHorizontalMargin
 * rebuilds the star views and their constraint chain, while changing rating or a drawable only
 * swaps images on the existing stars. While isModifiable is true, touches on the view are turned
 * into a rating from their x position, and each rating change is pushed to ratingObservable, which
 * replays its latest value to new subscribers.
 */
package com.velnemex.sdk.features.survey.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.ViewCompat
import com.velnemex.sdk.R
import com.velnemex.sdk.extensions.fromDpToPx
import io.reactivex.subjects.BehaviorSubject
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

open class RatingBarView : ConstraintLayout, View.OnTouchListener {



    /**
     * onTouch returns true, so while this is set the view consumes every touch event it receives.
     */
    var isModifiable = false
        set(value) {
            field = value

            if (field) {
                setOnTouchListener(this)
            } else {
                setOnTouchListener(null)
            }
        }

    /**
     * The new value is capped at maxRating but not raised above 0. The equality check uses the
     * uncapped value, so with maxRating 5 and a stored 5, setting 7 stores 5 and emits 5 again.
     */
    var rating = DEFAULT_RATING_VALUE
        set(value) {
            if (field != value) {
                field = min(value, maxRating)
                refreshStarsState()
                ratingObservable.onNext(field)
            }
        }

    /**
     * Values of 0 or less are ignored. The rating is capped before the row is rebuilt, so
     * refreshStarsState never reads past the existing children.
     */
    var maxRating = DEFAULT_MAX_RATING
        set(value) {
            if (value > 0) {
                field = value
                rating = min(value, rating)
                refreshNbStars()
            }
        }

    var ratingOffResource: Int = R.drawable.shm_ic_empty_star
        set(value) {
            field = value
            refreshStarsState()
        }

    var ratingOnResource: Int = R.drawable.shm_ic_filled_star
        set(value) {
            field = value
            refreshStarsState()
        }

    var starHorizontalMargin = DEFAULT_STAR_HORIZONTAL_MARGIN_DP.fromDpToPx()
        set(value) {
            field = value
            refreshNbStars()
        }

    /**
     * When null, each star stretches between 12dp and 40dp; a value fixes both bounds to that
     * width.
     */
    var starWidth: Int? = null
        set(value) {
            field = value
            refreshNbStars()
        }

    val ratingObservable: BehaviorSubject<Int> = BehaviorSubject.createDefault(DEFAULT_RATING_VALUE)

    constructor(context: Context) : super(context) {
        refreshNbStars()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // The row is built first with the defaults, then each attribute setter in initAttributes
        // rebuilds it again.
        refreshNbStars()
        initAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
                refreshNbStars()
                initAttributes(attrs)
    }

    private fun initAttributes(attrs: AttributeSet?) {
        val typedValue = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.RatingBarView,
                0, 0
        )

        try {
            starHorizontalMargin = typedValue.getDimensionPixelOffset(
                R.styleable.RatingBarView_rbv_starHorizontalMargin,
                starHorizontalMargin
            )
            // A missing or zero attribute becomes null, which keeps the default width range.
            starWidth = typedValue.getDimensionPixelOffset(
                R.styleable.RatingBarView_rbv_starWidth,
                0
            ).takeIf { it > 0 }
        } finally {
            typedValue.recycle()
        }
    }

    private fun refreshNbStars() {
        val toAdd = mutableListOf<ImageView>()
        // Removing every child first keeps the stars at child indexes 0 to maxRating - 1, which
        // refreshStarsState and onTouch index by position.
        removeAllViews()
        (1..maxRating).forEach { _ ->
            ImageView(context).apply {
                // A width of 0 lets the constraints size each star, bounded by the min and max
                // widths set here.
                layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT).also {
                    it.matchConstraintMinWidth = starWidth ?: DEFAULT_MIN_STAR_WIDTH_DP.fromDpToPx()
                    it.matchConstraintMaxWidth = starWidth ?: DEFAULT_MAX_STAR_WIDTH_DP.fromDpToPx()
                }
                adjustViewBounds = true
                setImageResource(ratingOffResource)
                id = ViewCompat.generateViewId()
                toAdd.add(this)
            }
        }
        toAdd.forEach {
                addView(it)
            }

        ConstraintSet().also { set ->
            set.clone(this)

            val row = toAdd.map { it.id }.toIntArray()
            // The packed chain keeps the stars together as a group centred between the parent's
            // start and end.
            set.createHorizontalChainRtl(
                ConstraintSet.PARENT_ID, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.END,
                    row, null, ConstraintSet.CHAIN_PACKED)

            // Space consecutive stars by the horizontal margin on both sides
            toAdd.forEachIndexed { index, star ->
                if (index != 0) {
                    set.connect(star.id, ConstraintSet.START, toAdd[index - 1].id, ConstraintSet.END, starHorizontalMargin)
                } else {
                    set.connect(star.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                }
            }

            toAdd.forEachIndexed { index, star ->
                if (index == toAdd.size - 1) {
                    set.connect(star.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                } else {
                    set.connect(star.id, ConstraintSet.END, toAdd[index + 1].id, ConstraintSet.START, starHorizontalMargin)
                }
            }

            row.forEach { id ->
                set.connect(id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                set.connect(id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            }

            set.applyTo(this)
            setConstraintSet(null)
        }

        refreshStarsState()
    }

    /**
     * Every child up to maxRating is cast to ImageView. With rating 3 of 5, children 0 to 2 get
     * the on image and children 3 and 4 get the off image.
     */
    private fun refreshStarsState() {
        (1..maxRating).forEach { i ->
            if (i <= rating) {
                (getChildAt(i - 1) as ImageView).setImageResource(ratingOnResource)
            } else {
                (getChildAt(i - 1) as ImageView).setImageResource(ratingOffResource)
            }
        }
    }

    // Maps the horizontal touch position over the stars row to a rating
    public override fun onTouch(view: View, event: MotionEvent): Boolean {
        val starSize = getChildAt(0).width
        // Example: 40px stars with a 10px margin give (40 + 20) * 5 - 20 = 280px.
        val maxWidth = (starSize + starHorizontalMargin * 2) * maxRating - starHorizontalMargin * 2 // Because no margin for the end of last star
        // The touch x is shifted by the left edge of the centred row. With a 400px view the offset
        // is (400 - 280) / 2 = 60. The value is capped at the row width, but a touch left of the
        // row stays negative and falls into the first case.
        val touchRelativeX = min(event.x - (measuredWidth - maxWidth) / 2f, maxWidth.toFloat())

        // With the numbers above the barrier is 50, so x below 50 gives 1 and x above 230 gives
        // maxRating.
        val ratingBarrier = starSize + starHorizontalMargin

        val ratingForGivenX = when {
            touchRelativeX < ratingBarrier -> 1
            touchRelativeX > maxWidth - ratingBarrier -> maxRating
            else -> {
                // The middle band, here 280 - 80 - 20 = 180px, is split into maxRating - 2 equal
                // slices. For x = 140 the offset is 90, and ceil(90 / 180 * 3) + 1 = 3.
                val matchingRatingRange = (maxWidth - getChildAt(0).width * 2 - starHorizontalMargin * 2).toFloat()
                val horizontalTouchOffset = touchRelativeX - ratingBarrier
                val indexFromHorizontalTouchOffset =
                        ceil(horizontalTouchOffset / matchingRatingRange / (1f / (maxRating - 2f))).toInt() + 1
                max(indexFromHorizontalTouchOffset, 1)
            }
        }

        // This goes through the setter, so the value is capped, the stars are redrawn and the
        // value is emitted.
        rating = ratingForGivenX

        return true
    }

    companion object {
        const val DEFAULT_MAX_RATING = 5
        const val DEFAULT_MIN_STAR_WIDTH_DP = 12
        const val DEFAULT_MAX_STAR_WIDTH_DP = 40
        const val DEFAULT_STAR_HORIZONTAL_MARGIN_DP = 5
        const val DEFAULT_RATING_VALUE = 0
    }
}
