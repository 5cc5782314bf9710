package app.dashboard.events

/**
 * Base of everything posted on the app's event bus ([ActivateOfferEvents]).
 */
abstract class Event
