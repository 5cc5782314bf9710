/*
 * Supplies text with an RxJava notification's error, which is null for non-error notifications.
 */
package com.obletix.ciapp.common.extensions

import io.reactivex.rxjava3.core.Notification

private class ErrorNotificationMessage8(private val notification: Notification<*>) : () -> Any {

	override fun invoke(): Any {
		val errorThrowable = notification.error

		return "Error $errorThrowable"
	}
}
