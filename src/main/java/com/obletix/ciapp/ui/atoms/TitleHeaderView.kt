package com.obletix.ciapp.ui.atoms

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.imageloader.loadImageFrom
import com.obletix.ciapp.databinding.UiViewLinkRetailerHeaderBinding
import app.ui.atoms.TitleHeaderUIModel
import app.imageloader.ImageSource
import com.obletix.ciapp.util.setText

import r.a.b.b.b

class TitleHeaderView : ConstraintLayout {

    /**
     * Property initializers run before the constructor body, so binding exists when the
     * constructor calls bind().
     */
    private val binding = UiViewLinkRetailerHeaderBinding.inflate(LayoutInflater.from(context), this)

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Attributes are read by index: 2 title, 1 subtitle, 3 image, 0 dot offset.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val attributes = context.obtainStyledAttributes(
            attrs,
            R.styleable.TitleHeaderView,
            defStyleAttr,
            0
        )
        try {
            attributes.apply {

                //Title
                val title = StringSource.String(b.b(this, 2))

                // subtitle
                val subTitle = getString(1)
                    ?.let { StringSource.String(it) }

                // title image
                b.a(this, 3)
                val image = ImageSource.DrawableSource(getResourceId(3, 0))

               //dots X pattern offset
                b.a(this, 0)
                val dotPatternXOffset = getFloat(0, 0f)

                bind(TitleHeaderUIModel(title, subtitle = subTitle, titleImage = image,
                    dotPatternXOffset = dotPatternXOffset))

            }
        } catch (e: Exception) {
        } finally {
            attributes.recycle()
        }
    }

    fun bind(uiModel: TitleHeaderUIModel) {
        binding.title.setText(uiModel.title)
        b.a(binding.title, uiModel.titleTextColor)

        // With no image, the drawable is cleared and the view is GONE, so it takes no space.
        if (uiModel.titleImage != null) {
            binding.titleImage.loadImageFrom(uiModel.titleImage)
            binding.titleImage.visibility = View.VISIBLE
        } else {
            binding.titleImage.setImageDrawable(null)
            binding.titleImage.visibility = View.GONE
        }

        if (uiModel.subtitle != null) {
            binding.subtitle.visibility = View.VISIBLE
            binding.subtitle.setText(uiModel.subtitle)
            b.a(binding.subtitle, uiModel.subtitleTextColor)
        } else {
            binding.subtitle.visibility = View.GONE
        }

        binding.squiggleImage.visibility = if (uiModel.isSquiggleImageVisible) View.VISIBLE else View.GONE

        b.a(binding.dotsImage, uiModel.dotsTintColor)

        // The offset is a fraction of the whole display width, not this view's: 1080 px wide with
        // offset 0.25 gives x = 270.
        val displayMetrics = Resources.getSystem().displayMetrics
        val displayMetricsWidth = displayMetrics.widthPixels
        binding.dotsImage.x = (displayMetricsWidth * uiModel.dotPatternXOffset)

    }
}
