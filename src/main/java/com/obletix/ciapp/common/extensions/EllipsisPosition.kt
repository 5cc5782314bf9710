/*
 * Lists the two places, start or end, where an ellipsis goes.
 */
package com.obletix.ciapp.common.extensions

enum class EllipsisPosition {
	START, END
}
