/*
 * Holds a parsed deep link as ordered path sections plus an optional destination query, and lets a
 * consumer take sections off the front one at a time with popSegment. Equality and hashing use
 * only the constructor arguments, so consuming sections never changes them.
 */
package com.obletix.ciapp.common.deeplink.model

import app.deeplink.model.Destination
import app.deeplink.model.Section

class DeepLinkModel(private val linkSegments: List<Section>, private val linkQuery: Destination?) {

	/**
	 * A separate copy that popSegment consumes, so the constructor list stays intact and toString
	 * shows only what remains.
	 */
	private val segments: MutableList<Section> = linkSegments.toMutableList()

	val query: Destination?
		get() = linkQuery

	val hasQuery: Boolean
		get() = query != null

	fun popSegment(): Section? {
		// Takes from the front in link order; with two sections it returns both, then null.
		return if (segments.isNotEmpty()) segments.removeAt(0) else null
	}

	override fun toString(): String =
		"DeepLinkModel(segments=${segments.joinToString("|") { it.path }}, query=$query)"

	override fun equals(other: Any?): Boolean {
		return when {
			this === other -> true
			other is DeepLinkModel -> {
				val isLinkSegmentsEquals = linkSegments == other.linkSegments
				val isLinkQueryEquals = linkQuery == other.linkQuery

				isLinkSegmentsEquals && isLinkQueryEquals
			}
			else -> false
		}
	}

	override fun hashCode(): Int {
		var result = linkSegments.hashCode()
		result = 31 * result + (linkQuery?.hashCode() ?: 0)

		return result
	}
}
