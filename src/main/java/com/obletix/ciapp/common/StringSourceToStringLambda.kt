/*
 * Adapts StringSource into a (StringSource) -> String? function that resolves each value with the
 * stored Context and throws for AttributedString.
 */
package com.obletix.ciapp.common

import android.content.Context

import app.ui.text.resolve

class StringSourceToStringLambda(private val context: Context) : (StringSource) -> String? {
    override fun invoke(s: StringSource): String? {
        if (s is StringSource.AttributedString) {
            error("Concat doesn't work yet with AttributedString")
        }

        return s.resolve(context)
    }
}
