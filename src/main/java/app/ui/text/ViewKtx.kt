package app.ui.text

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.text.links.LinkSelectionMovementMethod
import androidx.core.view.isVisible
import androidx.core.widget.ImageViewCompat
import com.obletix.ciapp.common.StringSource
import kotlin.math.roundToInt

/**
 * View helpers the UI kit shares: text from a [StringSource], dp sizes and [Value] colours.
 */
fun resolveText(source: StringSource, context: Context): String = when (source) {
    is StringSource.Res -> context.getString(source.value, *source.formatArgs.resolved(context))
    is StringSource.ResPlurals -> context.resources.getQuantityString(source.value, source.quantity, *source.formatArgs.resolved(context))
    is StringSource.String -> source.value
    is StringSource.Concat -> source.values.joinToString(separator = "") { resolveText(it, context) }
    is StringSource.AttributedString -> source.value.toString()
}

/** Format arguments that are themselves [StringSource]s are resolved first. */
private fun Array<Any?>.resolved(context: Context): Array<Any?> =
    map { if (it is StringSource) resolveText(it, context) else it }.toTypedArray()

@JvmName("resolveTextOf")
fun StringSource.resolveText(context: Context): String = resolveText(this, context)

/** Sets the text; an attributed string keeps its spans and makes its links tappable. */
fun TextView.setText(source: StringSource?) {
    if (source is StringSource.AttributedString) {
        val builder = SpannableStringBuilder()
        if (source.value.applySpans(builder, context, emptyList())) {
            movementMethod = LinkSelectionMovementMethod()
        }
        text = builder
    } else {
        text = source?.let { resolveText(it, context) }
    }
}

@JvmName("setTextOf")
fun setText(view: TextView, source: StringSource?) = view.setText(source)

/** Sets the text and shows the view only when there is one. */
fun TextView.bindText(source: StringSource?) {
    setText(source)
    isVisible = source != null
}

fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()

val Int.dp: Int get() = dpToPx(this)

fun Int.toPx(): Int = dpToPx(this)

fun resolveColor(value: Value, context: Context): Int = when (value) {
    is Value.IntValue -> value.value
    is Value.HexValue -> Color.parseColor(value.value)
    is Value.ResValue -> ContextCompat.getColor(context, value.value)
}

fun TextView.applyTextColor(value: Value) = setTextColor(resolveColor(value, context))

fun TextView.setTextColor(value: Value) = applyTextColor(value)

fun ImageView.applyTint(value: Value) =
    ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(resolveColor(value, context)))

fun StringSource.resolve(context: Context): String = resolveText(this, context)

@JvmName("dpToPxOf")
fun Int.dpToPx(): Int = dpToPx(this)

fun TextView.setText(value: com.obletix.ciapp.ui.helpers.spannable.AttributedString) = setText(StringSource.AttributedString(value))

@JvmName("resolveColorOf")
fun Value.resolveColor(context: Context): Int = resolveColor(this, context)

/**
 * Fades the view to [value] over [duration] ms; [reverse] first stops a running fade so it turns back from where it is.
 * A view faded out (app.ui.animation.fadeOut) stays hidden: its fade-out and the hiding at its end go on.
 */
fun android.view.View.animateAlpha(value: Float, duration: Long, reverse: Boolean = false, endAction: (() -> Unit)? = null) {
    if (getTag(com.obletix.ciapp.R.id.fadeTarget) == 0f) return
    if (reverse) animate().cancel()
    animate().alpha(value).setDuration(duration).withEndAction { endAction?.invoke() }.start()
}

/** Fades the image out, swaps in [imageRes] (none when null) and fades it back in, over [duration] ms in all. */
fun ImageView.animateImageResource(imageRes: Int?, duration: Long) =
    animateAlpha(0f, duration / 2) {
        if (imageRes != null) setImageResource(imageRes) else setImageDrawable(null)
        animateAlpha(1f, duration / 2)
    }

/** An analytics value, cut to the 100 characters that an event parameter may hold. */
fun String.formatValue(): String = take(100)

/** Shows [source] in the view, or hides the view (GONE) when there is none. */
fun TextView.setOrGoneIfNull(source: StringSource?) {
    visibility = if (source == null) android.view.View.GONE else android.view.View.VISIBLE
    setText(source)
}

/** True when both lists hold equal items in the same order. */
fun <T> List<T>.sameItems(other: List<T>): Boolean = this == other

/** The date written with the given SimpleDateFormat pattern, in the default locale. */
fun format(date: java.util.Date, pattern: String): String =
    java.text.SimpleDateFormat(pattern, java.util.Locale.getDefault()).format(date)

/** Enables or disables a button, dimming it to half opacity while disabled. */
fun android.view.View.setButtonEnabled(enabled: Boolean) {
    isEnabled = enabled
    alpha = if (enabled) 1f else 0.5f
}
