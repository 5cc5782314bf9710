/*
 * Maps SendBy.Sms to SMS and SendBy.Call to PHONE, whose string is Call rather than Phone.
 */
package com.obletix.ciapp.common.firebase

import app.dashboard.events.SendBy

enum class VerifyEventSendByValues(
        val value: String
) {
    SMS(value = "SMS"),
    PHONE(value = "Call");
    companion object {
        fun fromSendBy(sendBy: SendBy) = when (sendBy) {
            SendBy.Sms -> SMS
            SendBy.Call -> PHONE
        }
    }
}
