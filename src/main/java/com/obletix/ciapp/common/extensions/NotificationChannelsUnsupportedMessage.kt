/*
 * Supplies text naming the running Android release that lacks notification channels.
 */
package com.obletix.ciapp.common.extensions

import android.os.Build

private object NotificationChannelsUnsupportedMessage : () -> Any {

	override fun invoke(): Any =
		"Notification channels not supported in Android ${Build.VERSION.RELEASE}"
}
