package app.imageloader

import android.view.View
import io.reactivex.rxjava3.core.Completable

/**
 * Loads an image into a view; completes when it is shown, fails when it can't be loaded.
 */
interface ImageRequester {
    fun load(
        view: View,
        source: ImageSource,
        placeholder: Int?,
        error: Int?,
        animate: Boolean,
        transformation: ImageTransformation
    ): Completable
}
