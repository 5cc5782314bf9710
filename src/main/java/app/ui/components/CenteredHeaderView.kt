/*
 * Renders a header with a white background whose image, title, subtitle icon and subtitle each
 * appear only when the model supplies them. The layout is inflated into this view at construction.
 * Every bind sets each part's visibility and the guideline positions from the model alone, so
 * rebinding does not keep an earlier model's visibility.
 */
package app.ui.components

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.UiViewCenteredHeaderBinding
import app.ui.text.dp
import app.ui.text.setText
import com.obletix.ciapp.common.imageloader.loadImageFrom
import com.obletix.ciapp.ui.molecules.CenteredHeaderUIModel

class CenteredHeaderView(context: Context) : ConstraintLayout(context) {

    private val binding: UiViewCenteredHeaderBinding = UiViewCenteredHeaderBinding.inflate(LayoutInflater.from(getContext()), this)

    init {
        setBackgroundResource(android.R.color.white)
    }

    /**
     * A null field hides its part as GONE, so the part takes no space and the remaining parts
     * close up.
     */
    fun bind(model: CenteredHeaderUIModel) {

        binding.apply {
            model.image?.let { icon ->
                image.visibility = View.VISIBLE
                image.loadImageFrom(icon)
            } ?: run { binding.image.visibility = View.GONE }

            model.title?.let { text ->
                title.visibility = View.VISIBLE
                title.setText(text)
            } ?: run { binding.title.visibility = View.GONE }

            model.subtitleIcon?.let { icon ->
                subtitleIcon.visibility = View.VISIBLE
                subtitleIcon.loadImageFrom(icon)
            } ?: run { binding.subtitleIcon.visibility = View.GONE }

            model.subtitle?.let { text ->
                subtitle.visibility = View.VISIBLE
                subtitle.setText(text)
            } ?: run { binding.subtitle.visibility = View.GONE }

            // The top guideline sits the margin's dpSize from the start and the bottom one that
            // size plus 1.dp from the end, so the lower inset is one dp larger than the upper.
            topGuideline.setGuidelineBegin(model.verticalMargin.dpSize)
            val size = model.verticalMargin.dpSize
            bottomGuideline.setGuidelineEnd(size + 1.dp)
        }
    }
}
