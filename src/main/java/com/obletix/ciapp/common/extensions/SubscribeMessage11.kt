/*
 * Supplies the fixed text "Subscribe" each time it is invoked.
 */
package com.obletix.ciapp.common.extensions

private object SubscribeMessage11 : () -> Any {

	override fun invoke(): Any =
		"Subscribe"
}
