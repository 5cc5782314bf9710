/*
 * Builds styled text for views: either one span on the first match of a substring, or a run of
 * parts joined together, each in its own colour.
 */
package com.velnemex.sdk.helpers;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.List;

import android.util.Pair;

public class StringHelper {

    /** Applies the span to the first occurrence of substring in text. */
    public static SpannableString applySpannableOnSubstring(String text, String substring, Object span) {
        SpannableString spannable = new SpannableString(text);
        // A null substring, or one absent from the text, returns the text unstyled.
        int start = substring == null ? -1 : text.indexOf(substring);
        if (start >= 0) {
            spannable.setSpan(span, start, start + substring.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /** Joins the texts, each in its own colour. */
    public static SpannableStringBuilder getMulticolorTextview(List<Pair<String, Integer>> textContent) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (Pair<String, Integer> part : textContent) {
            // Recording start before appending confines each colour to its own part: ("Hi ", red)
            // then ("you", blue) colour 0–3 red and 3–6 blue.
            int start = builder.length();
            builder.append(part.first);
            builder.setSpan(new ForegroundColorSpan(part.second), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
