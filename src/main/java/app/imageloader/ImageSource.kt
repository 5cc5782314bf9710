package app.imageloader

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

/**
 * Where an image comes from: a URL loaded by the image loader, a drawable resource, or a bitmap.
 */
sealed class ImageSource {
    data class UrlSource(
        val url: String,
        @DrawableRes val placeholder: Int? = null,
        val transformation: ImageTransformation = ImageTransformation.NoTransformation
    ) : ImageSource()

    data class DrawableSource(@DrawableRes val drawableRes: Int, @ColorRes val tint: Int? = null) : ImageSource()

    object BitmapSource : ImageSource()
}
