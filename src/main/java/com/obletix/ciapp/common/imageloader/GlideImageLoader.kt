/*
 * Loads an image from a URL or a drawable resource with Glide and reports it as a Completable that
 * completes when the image is ready and errors when loading fails. Options are layered onto one
 * request builder in order. A listener bridges Glide's callbacks to the emitter, and the target is
 * chosen by view type. The whole request is started on the main thread.
 */
package com.obletix.ciapp.common.imageloader

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import app.imageloader.ImageRequester
import app.imageloader.ImageSource
import app.imageloader.ImageTransformation
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.target.Target
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable

/**
 * The app's image loader, on Glide. An ImageView gets the image as its content, other views as
 * their background.
 */
class GlideImageLoader : ImageRequester {
    /**
     * Each subscription starts a new request; placeholder and error are drawable resource ids,
     * skipped when null.
     */
    override fun load(
        view: View,
        source: ImageSource,
        placeholder: Int?,
        error: Int?,
        animate: Boolean,
        transformation: ImageTransformation
    ): Completable = Completable.create { emitter ->
        val model: Any? = when (source) {
            is ImageSource.UrlSource -> source.url
            is ImageSource.DrawableSource -> source.drawableRes
            is ImageSource.BitmapSource -> null
        }
        // Glide.with(view) ties the request to the lifecycle of the view's host.
        var request: RequestBuilder<Drawable> = Glide.with(view).load(model)
        // a drawable resource keeps its own size (a wrap_content view would otherwise get it at screen size)
        if (source is ImageSource.DrawableSource) request = request.override(Target.SIZE_ORIGINAL)
        placeholder?.let { request = request.placeholder(it) }
        error?.let { request = request.error(it) }
        if (animate) request = request.transition(DrawableTransitionOptions.withCrossFade())
        // Only rounded rectangles change the image; any other transformation leaves it as loaded.
        if (transformation is ImageTransformation.RoundedRectangleTransformation) {
            request = request.transform(RoundedCorners(transformation.radius))
        }
        // Returning false from both callbacks lets Glide still set the image or error drawable on
        // the target.
        request = request.listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                // Falls back to a built exception because Glide may pass null.
                emitter.onError(e ?: IllegalStateException("Image load failed: $model"))
                return false
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                emitter.onComplete()
                return false
            }
        })
        if (view is ImageView) {
            request.into(view)
        } else {
            // For any other view, the drawable becomes the background instead of the content.
            request.into(object : CustomViewTarget<View, Drawable>(view) {
                override fun onResourceReady(resource: Drawable, transition: com.bumptech.glide.request.transition.Transition<in Drawable>?) {
                    view.background = resource
                }
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    // no error image: the view keeps its own background (a button's shape, under its white words)
                    if (errorDrawable != null) view.background = errorDrawable
                }
                // Called when Glide clears the request; a null placeholder removes the background.
                override fun onResourceCleared(placeholder: Drawable?) {
                    view.background = placeholder
                }
            })
        }
    }.subscribeOn(AndroidSchedulers.mainThread())
}
