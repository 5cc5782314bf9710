/*
 * Builds styled text as an ordered list of segments, each a StringSource paired with the span
 * objects that should cover it. append and appendImage add segments and return the same instance
 * for chaining. applySpans resolves each segment's text with a Context, appends it to a
 * SpannableStringBuilder and sets the spans over just the appended range, recursing into nested
 * attributed strings. Parcelling keeps only a presence marker, so an instance read back from a
 * Parcel has no segments.
 */
package com.obletix.ciapp.ui.helpers.spannable

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import app.text.links.TextLinkSpan
import app.ui.text.resolveText
import com.obletix.ciapp.common.StringSource

/**
 * AttributedString is a wrapper over SpannableString in the same way that a StringSource wrap a simple string. <br/>
 *
 * The text is represented as a list of string parts, each one carrying its own spans.
 */
class AttributedString : Parcelable {

    /**
     * Exclusive-exclusive means text inserted later at either edge of a span's range is not
     * covered by that span.
     */
    private var spanFlags: Int = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE

    /**
     * Order matters: applySpans appends the segments in list order, and equals compares the lists
     * element by element.
     */
    internal val segments: MutableList<Pair<StringSource, List<Any>>> = ArrayList()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AttributedString

        if (spanFlags != other.spanFlags) return false
        return segments == other.segments
    }

    override fun hashCode(): Int {
        var result = spanFlags
        result = 31 * result + segments.hashCode()
        return result
    }

    /**
     * Joins each source's own toString without resolving resources or spans, so this is not the
     * resolved text that applySpans appends.
     */
    override fun toString(): String = segments.joinToString(separator = "") { it.first.toString() }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only a presence marker is written, the segments are not parcelled
        parcel.writeInt(1)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun append(
        text: StringSource,
        vararg spans: Any
    ): AttributedString =
        apply {
            segments.add(text to listOf(*spans))
        }

    fun appendImage(
        span: ImageSpan,
        vararg spans: Any
    ): AttributedString =
        apply {
            // A single "." placeholder gives the ImageSpan exactly one character to draw over, and
            // any extra spans cover that same character.
            segments.add(StringSource.String(".") to listOf(span, *spans))
        }

    fun applySpans(
        target: SpannableStringBuilder,
        context: Context,
        parentSpans: List<Any>
    ): Boolean {

        var isLink = false
        for (string in segments) {
            val value = string.first
            val spans = string.second

            if (value is StringSource.AttributedString) {
                // The nested string receives this segment's spans as its parent spans, so they are
                // layered onto each of its own segments.
                if (value.value.applySpans(target, context, spans)) {
                    isLink = true
                }
                continue
            }

            if (value is StringSource.String || value is StringSource.Res || value is StringSource.ResPlurals) {
                val strData = resolveText(value, context)

                target.append(strData)

                (spans + parentSpans).forEach { span ->
                    if (span is ImageSpan) {
                        // An image covers only the last appended character, such as the
                        // placeholder added by appendImage.
                        target.setSpan(span, target.length - 1, target.length, spanFlags)
                    } else if (span is TextLinkSpan) {
                        // The range is the text just appended: with "ab" already present and
                        // strData "cde", the span runs from 5 - 3 = 2 to 5.
                        target.setSpan(span, target.length - strData.length, target.length, spanFlags)
                        isLink = true
                    } else {
                        target.setSpan(span, target.length - strData.length, target.length, spanFlags)
                    }
                }
                continue
            }

            if (value is StringSource.Concat) {
                throw IllegalStateException("Not managed yet")
            }
        }

        return isLink
    }

    companion object {

        @JvmField
        val CREATOR = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<AttributedString> {
        override fun createFromParcel(parcel: Parcel): AttributedString? {
            // A nonzero marker yields a new, empty instance, and zero yields null.
            val value = parcel.readInt()
            if (value != 0) {
                return AttributedString()
            }
            return null
        }

        override fun newArray(size: Int): Array<AttributedString?> {
            return arrayOfNulls(size)
        }
    }
}
