package network.headers

/**
 * Marker interface.
 */
interface Authenticated
