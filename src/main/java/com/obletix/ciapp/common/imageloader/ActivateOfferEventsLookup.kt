/*
 * Wraps a Koin lookup of ActivateOfferEvents in a no-argument function, so resolution waits until
 * invoke is called.
 */
package com.obletix.ciapp.common.imageloader

import app.dashboard.events.ActivateOfferEvents
import org.koin.core.context.KoinContextHandler
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class ActivateOfferEventsLookup(
        private val qualifier: Qualifier?,
        private val parameters: ParametersDefinition?
) : Function0<ActivateOfferEvents> {
    /**
     * Every call queries the global Koin context again and passes the stored qualifier and
     * parameters through, nulls included.
     */
    override operator fun invoke(): ActivateOfferEvents =
            KoinContextHandler.get().get(ActivateOfferEvents::class, qualifier, parameters)
}
