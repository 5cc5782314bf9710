/*
 * Supplies fixed text reporting a failure mapping cached database models.
 */
package com.obletix.ciapp.common.extensions

private object DatabaseModelMappingErrorMessage : () -> Any {

	override fun invoke(): Any =
		"Error mapping cached database models"
}
