package app.offers.search.ui

import app.core.Color
import app.imageloader.ImageSource
import com.obletix.ciapp.common.StringSource

data class ButtonUIModel(
    val icon: ImageSource,
    val backgroundColor: Color,
    val title: StringSource,
    val enabled: Boolean
)
