package com.obletix.ciapp.common.reporting.observers

import app.dashboard.events.SendBy

enum class VerifyEventSendByValues(val value: String) {
    SMS("SMS"),
    PHONE("Call");

    companion object {
        /**
         * This is exhaustive over SendBy. Call reports as "Call".
         */
        fun fromSendBy(sendBy: SendBy) = when (sendBy) {
            SendBy.Sms -> SMS
            SendBy.Call -> PHONE
        }
    }
}
