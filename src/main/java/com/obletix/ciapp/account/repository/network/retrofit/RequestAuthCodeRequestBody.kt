package com.obletix.ciapp.account.repository.network.retrofit

import com.fasterxml.jackson.annotation.JsonProperty

class RequestAuthCodeRequestBody(
    val phoneNumber: String,
    val mode: VerificationMode
) {
    @Suppress("unused") // the enum constants are referenced on runtime by Jackson
    enum class VerificationMode {
        /**
         * Constants are written as "sms" and "voiceCall" instead of their enum names.
         */
        @JsonProperty("sms")
        SMS,
        @JsonProperty("voiceCall")
        VOICE_CALL
    }
}
