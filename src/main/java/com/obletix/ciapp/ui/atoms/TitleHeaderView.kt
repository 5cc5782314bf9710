/*
 * A header with a title, an optional subtitle and title image, a squiggle and a tinted dot
 * pattern. It is filled either from XML attributes during construction or by calling bind. The
 * shorter constructors delegate to the three-argument one, which reads the styleable attributes,
 * builds a TitleHeaderUIModel and binds it. bind then shows or hides each part according to the
 * model.
 */
package com.obletix.ciapp.ui.atoms

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.logger.QLog
import com.obletix.ciapp.common.imageloader.loadImageFrom
import app.ui.binding.UiViewLinkRetailerHeaderBinding
import app.ui.atoms.TitleHeaderUIModel
import app.imageloader.ImageSource
import app.ui.text.setText

import androidx.core.content.res.getStringOrThrow
import app.ui.text.applyTextColor
import app.ui.text.applyTint

class TitleHeaderView : ConstraintLayout {

    private val binding = UiViewLinkRetailerHeaderBinding.inflate(LayoutInflater.from(context), this)

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // The indices passed to the getters below are positions within
        // R.styleable.TitleHeaderView.
        val attributes = context.obtainStyledAttributes(
            attrs,
            R.styleable.TitleHeaderView,
            defStyleAttr,
            0
        )
        // A missing title, image or X offset throws, from getStringOrThrow or from require. The
        // exception is logged and bind is skipped, so inflation does not crash but the header is
        // left unfilled.
        try {
            attributes.apply {

                //Title
                val title = StringSource.String(getStringOrThrow(2))

                // subtitle
                val subTitle = getString(1)
                    ?.let { StringSource.String(it) }

                // title image
                require(hasValue(3)) { "Attribute not defined in set." }
                val image = ImageSource.DrawableSource(getResourceId(3, 0))

               //dots X pattern offset
                require(hasValue(0)) { "Attribute not defined in set." }
                val dotPatternXOffset = getFloat(0, 0f)

                bind(TitleHeaderUIModel(title, subtitle = subTitle, titleImage = image,
                    dotPatternXOffset = dotPatternXOffset))

            }
        } catch (e: Exception) {
            QLog.logError("TitleHeaderView", e) { "Unable to read TitleHeaderView attributes" }
        } finally {
            // This runs on both success and failure, so the TypedArray is recycled either way.
            attributes.recycle()
        }
    }

    fun bind(uiModel: TitleHeaderUIModel) {
        binding.title.setText(uiModel.title)
        binding.title.applyTextColor(uiModel.titleTextColor)

        if (uiModel.titleImage != null) {
            binding.titleImage.loadImageFrom(uiModel.titleImage)
            binding.titleImage.visibility = View.VISIBLE
        } else {
            // Clearing the drawable as well as hiding the view ensures no image from an earlier
            // bind stays set.
            binding.titleImage.setImageDrawable(null)
            binding.titleImage.visibility = View.GONE
        }

        if (uiModel.subtitle != null) {
            binding.subtitle.visibility = View.VISIBLE
            binding.subtitle.setText(uiModel.subtitle)
            binding.subtitle.applyTextColor(uiModel.subtitleTextColor)
        } else {
            // Only visibility changes here, so text from an earlier bind stays in the hidden view.
            binding.subtitle.visibility = View.GONE
        }

        binding.squiggleImage.visibility = if (uiModel.isSquiggleImageVisible) View.VISIBLE else View.GONE

        binding.dotsImage.applyTint(uiModel.dotsTintColor)

        // The offset is a fraction of the whole display width taken from the system display
        // metrics, not of this view's width. For a display 1080 pixels wide, an offset of 0.25
        // places the dots at x = 270.
        val displayMetrics = Resources.getSystem().displayMetrics
        val displayMetricsWidth = displayMetrics.widthPixels
        binding.dotsImage.x = (displayMetricsWidth * uiModel.dotPatternXOffset)

    }
}
