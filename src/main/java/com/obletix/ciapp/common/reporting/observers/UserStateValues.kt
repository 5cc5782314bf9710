/*
 * Two string values that describe whether the user is logged in.
 */
package com.obletix.ciapp.common.reporting.observers

enum class UserStateValues(val value: String) {
    LOGGED_IN("logged in"),
    LOGGED_OUT("logged out")
}
