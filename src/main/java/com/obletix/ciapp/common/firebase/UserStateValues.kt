/*
 * Gives the two user state strings, each of which contains a space.
 */
package com.obletix.ciapp.common.firebase

enum class UserStateValues(
        val value: String
) {
    LOGGED_IN(value = "logged in"),
    LOGGED_OUT(value = "logged out");
}
