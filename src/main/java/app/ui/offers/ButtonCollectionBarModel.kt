package app.ui.offers

import app.imageloader.ImageSource

/**
 * Model for one button of [ButtonCollectionBar].
 */
data class ButtonCollectionBarUIModel(
    val id: String,
    val name: String,
    val image: ImageSource
)
