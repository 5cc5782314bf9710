/*
 * Supplies text naming a rejected query key, built only when invoked.
 */
package com.obletix.ciapp.common.deeplink.model

private class InvalidQueryKeyMessage(private val key: String) : () -> Any {

	override fun invoke(): Any =
		"Invalid query key: name=$key"
}
