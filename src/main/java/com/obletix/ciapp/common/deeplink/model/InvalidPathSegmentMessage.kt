/*
 * Supplies text naming a rejected path segment, built only when invoked.
 */
package com.obletix.ciapp.common.deeplink.model

private class InvalidPathSegmentMessage(private val path: String) : () -> Any {

	override fun invoke(): Any =
		"Invalid path segment: name=$path"
}
