/*
 * Supplies text containing a success value, printed as null when absent.
 */
package com.obletix.ciapp.common.extensions

private class SuccessMessage2(private val success: Any?) : () -> Any {

	override fun invoke(): Any =
		"Success $success"
}
