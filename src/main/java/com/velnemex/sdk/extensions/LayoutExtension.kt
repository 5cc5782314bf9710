/*
 * Helpers for dp-to-px conversion, constraint edits on a copy of the layout's constraints, and
 * conversion of Kotlin pairs to android.util.Pair.
 */
package com.velnemex.sdk.extensions

import android.content.res.Resources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

/**
 * Uses the system density and truncates: 10 at density 2.75 gives 27.
 */
fun Int.fromDpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

/** Applies the changes made by block to this layout's constraints. */
fun ConstraintLayout.updateConstraintSet(block: ConstraintSet.() -> Unit) {
    val set = ConstraintSet()
    set.clone(this)
    set.block()
    set.applyTo(this)
}

fun <A, B> List<Pair<A, B>>.toAndroidPairList(): List<android.util.Pair<A, B>> = map { android.util.Pair(it.first, it.second) }
