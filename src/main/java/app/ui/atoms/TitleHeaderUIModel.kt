package app.ui.atoms

import app.imageloader.ImageSource
import app.ui.text.Value
import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource

/**
 * UI model to display a title header with optional image besides a title and subtitle
 */
data class TitleHeaderUIModel(
    val title: StringSource,
    val titleTextColor: Value = Value.ResValue(R.color.color2F2E2D),
    val subtitle: StringSource? = null,
    val subtitleTextColor: Value = Value.ResValue(R.color.color21827A),
    val titleImage: ImageSource?,
    val isSquiggleImageVisible: Boolean = true,
    val dotPatternXOffset: Float,
    val dotsTintColor: Value = Value.ResValue(R.color.color858585)
)
