/*
 * Supplies text containing the given throwable, built only when invoked.
 */
package com.obletix.ciapp.common.extensions

private class ErrorMessage3(private val error: Throwable) : () -> Any {

	override fun invoke(): Any =
		"Error $error"
}
