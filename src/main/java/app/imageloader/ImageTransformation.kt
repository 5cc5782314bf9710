package app.imageloader

/**
 * How a loaded image is shaped before it is shown.
 */
sealed class ImageTransformation {
    object NoTransformation : ImageTransformation()
    data class RoundedRectangleTransformation(val radius: Int) : ImageTransformation()
}
