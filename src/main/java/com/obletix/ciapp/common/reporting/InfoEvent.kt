package com.obletix.ciapp.common.reporting

import app.dashboard.events.Event

/**
 * Events that report a normal outcome, the counterpart of [ErrorEvent].
 */
sealed class InfoEvent : Event() {
    object GooglePlayServicesApiCheckSucceeded : InfoEvent()
}
