package location

/**
 * Indicates that the Location settings is disabled.
 */
object Disabled : LocationResult()
