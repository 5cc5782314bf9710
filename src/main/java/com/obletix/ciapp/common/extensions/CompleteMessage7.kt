/*
 * Supplies the fixed text "Complete" each time it is invoked.
 */
package com.obletix.ciapp.common.extensions

private object CompleteMessage7 : () -> Any {

	override fun invoke(): Any =
		"Complete"
}
