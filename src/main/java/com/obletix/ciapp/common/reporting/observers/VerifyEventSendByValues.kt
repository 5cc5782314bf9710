package com.obletix.ciapp.common.reporting.observers

import app.main.core.common.events.VerifySendBy

enum class VerifyEventSendByValues(val value: String) {
    SMS("SMS"),
    PHONE("Call");

    companion object {
        /**
         * This is exhaustive over VerifySendBy. Phone reports as "Call".
         */
        fun fromSendBy(sendBy: VerifySendBy) = when (sendBy) {
            VerifySendBy.Sms -> SMS
            VerifySendBy.Phone -> PHONE
        }
    }
}
