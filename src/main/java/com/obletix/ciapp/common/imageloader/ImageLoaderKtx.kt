/*
 * Extension functions that load images into views through the ImageRequester from Koin. The two
 * View overloads start a Completable load, log any error, and then swallow it so that nothing
 * reaches the subscriber. The ImageView and MaterialButton overloads dispatch on ImageSource. URLs
 * go through the View overload, drawables are set directly with an optional tint, and bitmap
 * sources clear the image.
 */
package com.obletix.ciapp.common.imageloader

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import app.imageloader.ImageErrorLogger
import app.imageloader.ImageRequester
import app.imageloader.ImageSource
import app.imageloader.ImageTransformation
import app.imageloader.RetryErrorLogger
import com.google.android.material.button.MaterialButton
import io.reactivex.rxjava3.internal.observers.CallbackCompletableObserver
import org.koin.core.context.KoinContextHandler

/**
 * Resolved from Koin on the first load and shared by every extension in this file; NONE mode adds
 * no locking.
 */
private val imageLoader by lazy(LazyThreadSafetyMode.NONE) { KoinContextHandler.get().get<ImageRequester>() }
/**
 * Loads the image specified by [url] into [this] [View].
 *
 * @param url the url of image to load
 * @param placeholder optional placeholder resource
 * @param error optional error resource
 * @param transformation optional transformation for the image
 */
fun View.loadImageFrom(
        url: String,
        @DrawableRes placeholder: Int? = null,
        @DrawableRes @ColorRes error: Int? = null,
        animate: Boolean = true,
        transformation: ImageTransformation = ImageTransformation.NoTransformation
) {
    // doOnError logs with the url before onErrorComplete turns the failure into completion, so the
    // empty callbacks only ever see success.
    imageLoader.load(this, ImageSource.UrlSource(url), placeholder, error, animate, transformation)
            .doOnError(ImageErrorLogger(url))
            .onErrorComplete()
            .subscribe(CallbackCompletableObserver({ }, { }))
}
/**
 * Loads [drawableRes] resource into [this] [View].
 *
 * @param drawableRes the drawable resource to load
 * @param error optional error resource
 */
fun View.loadImageFrom(
        @DrawableRes drawableRes: Int,
        @DrawableRes @ColorRes error: Int? = null,
        transformation: ImageTransformation = ImageTransformation.NoTransformation
) {
    // Local resources get no placeholder and no animation; a failure is logged with the resource
    // id and then dropped, as URL loads are.
    imageLoader.load(this, ImageSource.DrawableSource(drawableRes), null, error, false, transformation)
            .doOnError(RetryErrorLogger(drawableRes))
            .onErrorComplete()
            .subscribe(CallbackCompletableObserver({ }, { }))
}

fun ImageView.loadImageFrom(imageSource: ImageSource) {
    // URL sources pass only url, placeholder and transformation, so error stays null and animate
    // stays true.
    when (imageSource) {
        is ImageSource.UrlSource -> loadImageFrom(
                url = imageSource.url,
                placeholder = imageSource.placeholder,
                transformation = imageSource.transformation
        )
        is ImageSource.DrawableSource -> {
            // Drawable sources are set at once, without going through imageLoader.
            setImageResource(imageSource.drawableRes)
            // A null tint leaves any tint list already on the view in place.
            imageSource.tint?.also { tint -> ImageViewCompat.setImageTintList(this, ContextCompat.getColorStateList(context, tint)) }
        }
        is ImageSource.BitmapSource -> setImageBitmap(null)
    }
}
fun MaterialButton.loadImageFrom(imageSource: ImageSource) {
    // Uses the same dispatch as the ImageView version but targets the button icon; a BitmapSource
    // yields a BitmapDrawable with no bitmap.
    when (imageSource) {
        is ImageSource.UrlSource -> loadImageFrom(
                url = imageSource.url,
                placeholder = imageSource.placeholder,
                transformation = imageSource.transformation
        )
        is ImageSource.DrawableSource -> {
            setIconResource(imageSource.drawableRes)
            imageSource.tint?.also { tint -> iconTint = ContextCompat.getColorStateList(context, tint) }
        }
        is ImageSource.BitmapSource -> icon = BitmapDrawable(context.resources, null as Bitmap?)
    }
}
