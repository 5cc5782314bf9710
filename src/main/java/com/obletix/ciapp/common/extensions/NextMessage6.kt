package com.obletix.ciapp.common.extensions

import io.reactivex.rxjava3.core.Notification

/**
 * A completion notification also has no value and prints "Next null".
 */
private class NextMessage6(private val notification: Notification<*>) : () -> Any {

	override fun invoke(): Any {
		// null when the notification carries an error instead of a value
		val nextObject = notification.value

		return "Next $nextObject"
	}
}
